/*
 * Stand-in for the Umeng social SDK's share and sign-in service (com.umeng.socialize.controller.UMSocialService).
 * No network and no other app: openShare keeps what it was asked to share, readable through
 * getSharedContents(), and no sign-in is ever started, so activity results have nothing to finish.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private static final UMSocialService INSTANCE = new UMSocialService();

	private final List<WeiXinShareContent> sharedContents = new ArrayList<WeiXinShareContent>();
	private WeiXinShareContent shareMedia;

	public static UMSocialService getInstance() {
		return INSTANCE;
	}

	public void setShareMedia(WeiXinShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	/** Shares the content last set with setShareMedia. */
	public void openShare(Activity activity) {
		sharedContents.add(shareMedia);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** Everything shared so far, oldest first. */
	public List<WeiXinShareContent> getSharedContents() {
		return sharedContents;
	}
}
