/*
 * Stand-in for the Umeng social SDK's WeChat share content (com.umeng.socialize.weixin.media.WeiXinShareContent):
 * the title, text and link of one share.
 */
package com.umeng.socialize.weixin.media;

public class WeiXinShareContent {

	private String title;
	private String shareContent;
	private String targetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
