/*
 * Activity opened by the WeChat SDK to deliver requests and responses. It creates an IWXAPI and
 * passes each incoming intent to it, with itself as the handler. Requests are logged only if they
 * are of the show-message type, and the activity then finishes. Responses are logged and, on
 * success or denied authorisation, shown in a result dialog and posted to EventBus as a
 * ResultEvent. The activity then finishes, either right away or when that dialog is dismissed.
 */
package com.sellarel.mcloud.rafy.wxapi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sellarel.cloud.share.ShareTemplateDialog;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.event.ResultEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

	public static final String TAG = WXEntryActivity.class.getSimpleName();

	private IWXAPI api;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The final true asks the SDK to check the calling app's signature.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_1", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				logRequest((ShowMessageFromWX.Req) req);
				break;
			default:

				break;
		}
		// The activity closes after any request, whether or not it was logged.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		FrameworkLog.logError(TAG, ">>>#WXResponse---" + "errorCode" + resp.errCode + "--errorMsg:" + resp.errStr);
		// Below Honeycomb, no dialog or event is produced; the activity just closes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			finish();
		else
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					dialog = ShareTemplateDialog.createResultDialog(this, ShareTemplateDialog.TYPE_SHARE_SUCCESS, true);
					EventBus.getDefault().post(new ResultEvent(ResultEvent.ResultState.OK));
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					dialog = ShareTemplateDialog.createResultDialog(this, ShareTemplateDialog.TYPE_SHARE_FAIL, true);
					EventBus.getDefault().post(new ResultEvent(ResultEvent.ResultState.Denied));
					break;
				// Cancel posts Canceled and shows no dialog; the case has no break, so control
				// continues into default.
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					EventBus.getDefault().post(new ResultEvent(ResultEvent.ResultState.Canceled));
					finish();
				// Any other code closes the activity without posting an event.
				default:
					finish();
					break;
			}

		// When a dialog was created, the activity stays open until the user dismisses it.
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}

	}

	/**
	 * The message's media object must be a WXAppExtendObject, or the cast throws
	 * ClassCastException.
	 */
	private void logRequest(ShowMessageFromWX.Req req) {
		WXMediaMessage wxMsg = req.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuilder msg = new StringBuilder();
		msg.append(">>>#WXRequest:");
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

		FrameworkLog.logError(TAG, msg.toString());
	}
}
