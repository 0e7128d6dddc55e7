/*
 * Declares no members, so all its behavior comes from the Umeng social library's
 * WXCallbackActivity.
 */
package com.cyvalix.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
