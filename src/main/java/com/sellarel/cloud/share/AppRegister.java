/*
 * Broadcast receiver that, on each broadcast it receives, creates a WeChat API object and
 * registers this app with WeChat.
 */
package com.sellarel.cloud.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

}
