/*
 * Wraps an activity and one article's title, summary and link in a WeChat share. share builds the
 * content and opens the share panel on the Umeng service fetched once per instance. The activity
 * must pass its onActivityResult values to authSSO so that service gets the result of an
 * authorization it started.
 */
package com.cyvalix.utils.share;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 友盟分享：把文章的标题、摘要和链接分享到微信
 */
public class UmengShareUtils {

	private Activity activity;
	private String content;
	private String url;
	private String title;
	private UMSocialService mController = UMSocialService.getInstance();

	public UmengShareUtils(Activity activity, String content, String url, String title) {
		this.activity = activity;
		this.content = content;
		this.url = url;
		this.title = title;
	}

	public void share() {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		weixinContent.setTargetUrl(url);
		// The media is set on the service before openShare, so the panel shares this article's
		// content.
		mController.setShareMedia(weixinContent);
		mController.openShare(activity);
	}

	/** 授权回调：把 onActivityResult 的结果交回分享服务 */
	public void authSSO(int requestCode, int resultCode, Intent data) {
		mController.authorizeCallBack(requestCode, resultCode, data);
	}
}
