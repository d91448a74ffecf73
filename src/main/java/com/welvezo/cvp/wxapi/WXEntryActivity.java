/*
 * Handles requests that WeChat sends back through ShareSDK's WechatHandlerActivity. A get-message
 * request reopens this app through its own launch intent. A show-message request carrying a
 * WXAppExtendObject shows that object's extInfo as a short toast.
 */
package com.welvezo.cvp.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.welvezo.cvp.widget.DialogUtil;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage message) {
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage message) {
		if (message != null && message.mediaObject != null && message.mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject obj = (WXAppExtendObject) message.mediaObject;
			DialogUtil.showToast(this, obj.extInfo, Toast.LENGTH_SHORT);
		}
	}
}
