/*
 * Implements each share channel over a ShareContent that subclasses fill in initShareContent.
 * WeChat session and timeline messages go through the WeChat SDK, email through
 * ShareSendMailActivity, SMS through the system composer, and the cloud channel through
 * ShareActivity. The WeChat API is created and registered in the constructor and unregistered
 * after each WeChat send. fetchShareLink shows a progress dialog and asks a dialog page from
 * DialogFactoryRegistry for the link. On success it opens ServiceActivity with the returned url,
 * dataid and subtype. taskCallback separately copies a returned URL into shareData's url, SMS text
 * and email footer.
 */
package com.sellarel.cloud.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.DialogFactoryRegistry;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.ServiceActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public abstract class AbstractObjectShare implements ShareAction {

	/**
	 * Filled by the subclass's initShareContent; every sender reads its fields.
	 */
	protected ShareContent shareData;
	protected Context context;
	private IWXAPI wxApi;

	public AbstractObjectShare(Context context) {
		this.context = context;
		// Runs before any subclass constructor body, so wxApi exists by the time initShareContent
		// is called.
		registerWechatApp();
	}

	protected void registerWechatApp() {
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 通过邮箱分享
	 */
	protected void shareByEmail() {
		// The mail screen receives content from secondaryContent, subject from secondaryTitle,
		// footer body from extraText and footer title from iconUrl; AppShare puts the URL in
		// extraText and the description in iconUrl.
		Intent intent = new Intent(context, ShareSendMailActivity.class);
		intent.putExtra("param_content", shareData.getSecondaryContent());
		intent.putExtra("param_subject", shareData.getSecondaryTitle());
		intent.putExtra("param_foot_content", shareData.getExtraText());
		intent.putExtra("param_foot_title", shareData.getIconUrl());
		context.startActivity(intent);
	}

	/**
	 * 通过短信分享
	 */
	protected void shareBySms() {
		// In verbose mode the SIM check is skipped, so the composer opens even when no SIM is
		// detected.
		if (!FrameworkFlags.verboseMode) {
			if (!hasSimCard()) {
				ErrorDialogManager.showErrorDialog(context, 15, 20106,
						true);
				return;
			}
		}
		// No recipient is passed, so the composer opens with an empty address and pageUrl as the
		// message body.
		SmsSender.sendSms(context, null, shareData.getPageUrl());
	}

	/**
	 * Package-private and read by the result listener in fetchShareLink, which uses its showing
	 * state to decide whether a result still matters.
	 */
	Dialog progressDialog;

	private void showProgressDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.layout_dialog_progress_image, null);
		ImageView imageView = (ImageView) contentView.findViewById(com.sellarel.subscribe.R.id.img);
		Animation anim = AnimationUtils.loadAnimation(context, com.sellarel.mchat.R.anim.anim_rotate_loading);
		imageView.startAnimation(anim);

		progressDialog = new Dialog(context, R.style.loading_dialog);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		// Outside taps cannot close it, but the back key is not blocked here, and closing it that
		// way makes the pending result be dropped.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		progressDialog.show();

	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	/**
	 * 获取分享链接
	 */
	protected void fetchShareLink() {
		
		// Both TemporaryData values are optional, with type defaulting to 0 and text to null;
		// stored values of other types than Integer and String throw on the casts.
		int type = 0;
		if (TemporaryData.containsKey("share_type")) {
			type = (Integer) TemporaryData.get("share_type");
		}

		String text = null;
		if (TemporaryData.containsKey("measure_type")) {
			text = (String) TemporaryData.get("measure_type");
		}

		/* 通过工厂获取相应的对象 */
		CloudShareDialogPage csdp = (CloudShareDialogPage) DialogFactoryRegistry.get(11).createPage(
				context, type, text);
		// Shown before the request is set up, and closed only in the result listener.
		showProgressDialog();

		// Held softly, so the context may be cleared under memory pressure, and the result is then
		// dropped.
		final SoftReference<Context> contextRef = new SoftReference<Context>(context);

		
		/* 设置数据 */
		csdp.onTaskResult(
				new TaskListener() {

					@Override
					public void onPostExecute(int indentify, TaskResult result) {
						super.onPostExecute(indentify, result);
						if (null == result) {
							return;
						}
						Context ct = contextRef.get();
						// A dialog that is no longer showing means the wait was cancelled, so a
						// late result opens nothing.
						if (ct == null || (progressDialog != null && !progressDialog.isShowing())) {
							return;
						}
						// Only 0 opens ServiceActivity and only 10001 shows a network-error toast;
						// any other code just closes the progress dialog.
						switch (result.getErrorCode()) {
						case 0:

							JSONObject obj = ((JsonResponse) result).getJson();
							try {
								String url = null;
								// Missing or JSON-null keys become null in the bundle instead of
								// the string "null" that getString returns for a JSON null.
								if (obj.has("url") && !obj.isNull("url")) {
									url = obj.getString("url");
								}

								String dataid = null;
								if (obj.has("dataid") && !obj.isNull("dataid")) {
									dataid = obj.getString("dataid");
								}

								String subtype = null;
								if (obj.has("subtype") && !obj.isNull("subtype")) {
									subtype = obj.getString("subtype");
								}

								// The three values are added on top of the bundle that
								// AccountProxy builds.
								Bundle bundle = AccountProxy.getInstance().buildBundle();
								bundle.putString("url", url);
								bundle.putString("dataid", dataid);
								bundle.putString("subtype", subtype);
								if (ct != null) {
									ServiceActivity.start(ct, bundle);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 10001:
							ToastUtil.show(context, R.string.error_net_connect);
							break;
						}
						dismissProgressDialog();
					}

				});
	}
	
	/**
	 * 通过Mcloud分享
	 */
	protected boolean shareToMcloud() {
		// Always returns true, whatever ShareActivity then does.
		ShareActivity.start(context);
		return true;
	}

	/**
	 * 通过微信聊天界面分享
	 */
	protected void shareToWechatSession() {
		logShareData();

		// Both checks show an error dialog and return before any message is built: code 20101 when
		// WeChat is not installed and 20105 when its API support check fails.
		if (!wxApi.isWXAppInstalled()) {
			ErrorDialogManager.showErrorDialog(context, 11,
					20101, true);
			return;
		}

		if (!wxApi.isWXAppSupportAPI()) {
			ErrorDialogManager
					.showErrorDialog(context, 11, 20105, true);
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareData.getUrl();

		WXMediaMessage msg = new WXMediaMessage(webpage);

		// The session message uses title and description separately, while the timeline variant
		// puts the description in both.
		msg.title = shareData.getTitle();
		msg.description = shareData.getDescription();
		// Thumbnail bytes come from shareData's image, which execute may have replaced with a
		// compressed capture.
		msg.thumbData = shareData.getImage();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;

		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
		// After one send the API is unregistered and the field cleared, so the next WeChat share
		// needs a new share object.
		unregisterWechatApp();
	}

	/**
	 * 通过微信朋友圈分享
	 */
	protected void shareToWechatMoments() {
		logShareData();

		if (!wxApi.isWXAppInstalled()) {
			ErrorDialogManager.showErrorDialog(context, 11,
					20101, true);
			return;
		}

		if (!wxApi.isWXAppSupportAPI()) {
			ErrorDialogManager
					.showErrorDialog(context, 11, 20105, true);
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareData.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareData.getDescription();
		msg.description = shareData.getDescription();
		msg.thumbData = shareData.getImage();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
		unregisterWechatApp();
	}

	/**
	 * 格式化日志。
	 */
	private void logShareData() {
		FrameworkLog.logInfo(this.getClass().getSimpleName(), ">>>#start-------------------");
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#platform:" + shareData.getPlatform());
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#title:" + shareData.getTitle());
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#description:" + shareData.getDescription());
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#url:" + shareData.getUrl());

		// Labels name each field by how shareByEmail and shareBySms use it.
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#emailSubject:" + shareData.getSecondaryTitle());
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#emailContent:" + shareData.getSecondaryContent());

		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#emailFootTitle:" + shareData.getIconUrl());
		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#emailFootContent:" + shareData.getExtraText());

		FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#smsDescription:" + shareData.getPageUrl());
		FrameworkLog.logInfo(this.getClass().getSimpleName(), ">>>#end---------------------");
	}

	/**
	 * 生成不重复的事务标识（类型加当前时间戳）
	 */
	private String createTransaction(String type) {
		// A null type gives only the millisecond timestamp, while "webpage" at 12345 ms gives
		// "webpage12345". Two calls within the same millisecond return the same value.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 判断SIM卡状态
	 */
	@Deprecated
	private boolean hasSimCard() {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		boolean result = true;
		// Only the absent and unknown SIM states count as no SIM; ready, locked and other states
		// return true.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false; // 没有SIM卡
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = false;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * 初始化分享内容
	 */
	protected abstract void initShareContent();
	
	/**
	 * Parses a share-link response into shareData. The URL is set, appended to pageUrl (the SMS
	 * text) and copied into extraText (the email footer body). Code 10001 shows the fixed network
	 * message, and any other non-zero code shows the server's message.
	 */
	protected TaskListener taskCallback = new TaskListener() {
		@Override
		public void onPostExecute(int indentify, TaskResult result) {
			super.onPostExecute(indentify, result);
			if (null == result) {
				return;
			}

			switch (result.getErrorCode()) {
			case 0:

				JsonResponse response = (JsonResponse) result;
				ShareContent.setUrlFromJson(shareData, response.getJson());
				// Appends rather than replaces, so SMS text "Try: " with URL u becomes "Try: u",
				// and a second success would add u again.
				shareData.setPageUrl(shareData.getPageUrl() + shareData.getUrl());
				shareData.setExtraText(shareData.getUrl());
				break;
			case 10001:
				ToastUtil.show(context, R.string.error_net_connect);
				break;
			default:
				ToastUtil.show(context, result.getErrorMessage());
				break;
			}
		}
	};
	
	/**
	 * 取消注册
	 */
	protected void unregisterWechatApp() {
		wxApi.unregisterApp();
		wxApi = null;
	}

	public static class SmsSender {
		public static void sendSms(Context context, String phoneNum, String message) {
			Uri uri;
			// Null and empty numbers both give a bare smsto: URI, which leaves the recipient for
			// the user to choose.
			if (TextUtils.isEmpty(phoneNum)) {
				uri = Uri.parse("smsto:");
			} else {
				uri = Uri.parse("smsto:" + phoneNum);
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", message);
			context.startActivity(intent);
		}
	}
	
}
