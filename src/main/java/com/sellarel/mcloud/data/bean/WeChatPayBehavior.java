/*
 * Starts a WeChat payment on a background thread: the server prepares the order through
 * UrlFormatter.requestPay, the order is filled from the response, and its sign data, a JSON
 * object, is turned into a PayReq sent to the WeChat app through IWXAPI. Null responses,
 * non-success codes, a missing WeChat app and an unsupported app version go to the optional
 * callback, while three specific error codes become an ErrorEvent on the EventBus. After sendReq,
 * nothing further is reported here.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.util.ErrorMessages;
import com.sellarel.mcloud.rafy.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付行为
 */
public class WeChatPayBehavior implements PayBehavior {

    @Override
    public void pay(final Activity activity, final Order order, final OnCompleteListener callback) {
        // The server request blocks, so the work runs on a new thread and pay returns at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                FrameworkLog.logDebug(PayBehavior.TAG, "wechat pay:start");
                FrameworkLog.logDebug(PayBehavior.TAG, "before request out_trade_no:" + order.getTradeId());
                JsonResponse response = (JsonResponse) UrlFormatter.getInstance().requestPay(order);


                // A null response reaches the callback as code 11617 with a null message.
                if (response == null) {
                    if (callback != null) {
                        callback.onComplete(11617, null);
                    }
                    return;
                }

                // These three codes bypass the callback and are posted with the activity as an
                // ErrorEvent, ending the thread.
                if (response.getErrorCode() == 40504 ||
                        response.getErrorCode() == 40002 ||
                        response.getErrorCode() == 40001) {
                    EventBus.getDefault().post(new com.sellarel.mcloud.event.ErrorEvent().setContext(activity).setTaskResult(response));
                    return;
                }

                // Only code 0 with non-null data goes on to WeChat; any other case falls to the
                // else branch.
                if (response.getErrorCode() == 0 && response.getData() != null) {

                    // unPack fills the order, so isToSellarel and getSignData below read values
                    // taken from the server data.
                    order.unPack(response.getData());
                    FrameworkLog.logDebug(PayBehavior.TAG, "after request out_trade_no:" + order.getTradeId());

                    FrameworkLog.logDebug(PayBehavior.TAG, "pay_info:" + order.getSignData());

                    // 调用支付接口
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity.getBaseContext(), order.isToSellarel() ? "YOUR_WECHAT_APP_ID_1" : "YOUR_WECHAT_APP_ID_2", false);
                    // Must register the same app id used to create the API above, chosen by
                    // order.isToSellarel().
                    msgApi.registerApp(order.isToSellarel() ? "YOUR_WECHAT_APP_ID_1" : "YOUR_WECHAT_APP_ID_2");

                    // The installed check runs before the API-support check; each failure returns
                    // code 20101 or 20105 with its string resource and skips building the PayReq.
                    if (!msgApi.isWXAppInstalled()) {
                        if (callback != null) {
                            callback.onComplete(20101, activity.getString(R.string.SHARE_CODE_WECHAT_CLIENT_INVALID));
                        }
                        return;
                    }

                    if (!msgApi.isWXAppSupportAPI()) {
                        if (callback != null) {
                            callback.onComplete(20105, activity.getString(R.string.SHARE_CODE_WECHAT_CLIENT_NOT_SUPPORTED));
                        }
                        return;
                    }

                    PayReq req = new PayReq();
                    try {
                        // The sign data must be a JSON object holding all seven keys below; a
                        // missing key throws JSONException before sendReq, so no request is sent.
                        JSONObject json = new JSONObject(order.getSignData());
                        req.appId = (String) json.get("appid");
                        req.partnerId = (String) json.get("partnerid");
                        req.prepayId = (String) json.get("prepayid");
                        req.nonceStr = (String) json.get("noncestr");
                        // The timestamp goes through String.valueOf, so a number or a string both
                        // work, while the other fields are cast straight to String.
                        req.timeStamp = String.valueOf(json.get("timestamp"));
                        req.packageValue = (String) json.get("package");
                        req.sign = (String) json.get("sign");
                        // sendReq hands the request to the WeChat app; no outcome comes back here,
                        // and the callback is not called on this path.
                        msgApi.sendReq(req);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    FrameworkLog.logDebug(PayBehavior.TAG, "wechat pay:finish");

                } else {
                    // With no callback, these failures are dropped without any report.
                    if (callback != null) {
                        String message = ErrorMessages.getErrorMessage(activity, response.getErrorCode());
                        callback.onComplete(response.getErrorCode(), message);
                    }
                }

            }
        });
        thread.start();
    }

    @Override
    public void pay(Activity activity, Order order) {
        // Same flow with a null callback, so only the ErrorEvent path and the WeChat request
        // itself have any visible effect.
        pay(activity, order, null);
    }
}
