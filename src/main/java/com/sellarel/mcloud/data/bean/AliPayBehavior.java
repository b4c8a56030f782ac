/*
 * Runs an Alipay payment on a background thread: it asks the server to prepare the order through
 * UrlFormatter.requestPay, fills the order from the response, hands the signed data to the Alipay
 * PayTask and reports the outcome. Failures before PayTask go to the optional callback, or, for
 * three specific error codes, to an ErrorEvent on the EventBus. Once PayTask has run, the result
 * goes out only as a PayResultEvent, never through the callback.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.java.AliPayResult;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.ErrorEvent;
import com.sellarel.mcloud.event.PayResultEvent;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.util.ErrorMessages;

import org.greenrobot.eventbus.EventBus;

/**
 * 注意：此类用于激活支付宝支付服务
 */
public class AliPayBehavior implements PayBehavior {
    @Override
    public void pay(final Activity activity, final Order order, final OnCompleteListener callback) {
        // The server request and PayTask.pay both block, so all work runs on a new thread and pay
        // returns at once; callbacks and events are delivered from that thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                FrameworkLog.logDebug(PayBehavior.TAG, "aliPay:start");
                FrameworkLog.logDebug(PayBehavior.TAG, "before request out_trade_no:" + order.getTradeId());
                // The result is cast to JsonResponse; a null result reaches the callback as code
                // 11617 with a null message.
                JsonResponse response = (JsonResponse) UrlFormatter.getInstance().requestPay(order);

                if (response == null) {
                    if (callback != null) {
                        callback.onComplete(11617, null);
                    }
                    return;
                }

                // These three codes bypass the callback: they are wrapped with the activity in an
                // ErrorEvent for a subscriber to handle, and the thread ends.
                if (response.getErrorCode() == 40504 ||
                        response.getErrorCode() == 40002 ||
                        response.getErrorCode() == 40001) {
                    EventBus.getDefault().post(new ErrorEvent().setContext(activity).setTaskResult(response));
                    return;
                }

                // Only code 0 with non-null data goes on to payment; any other code, or code 0
                // without data, falls to the else branch and the callback.
                if (response.getErrorCode() == 0 && response.getData() != null) {

                    // unPack fills the order from the server data, so the trade id logged next and
                    // the sign data passed to PayTask are the values after this call.
                    order.unPack(response.getData());
                    FrameworkLog.logDebug(PayBehavior.TAG, "x0pay_info xafter request out_trade_no:" + order.getTradeId());
                    // 调用支付接口
                    PayTask alipay = new PayTask(activity);
                    FrameworkLog.logDebug(PayBehavior.TAG, "x1pay_info:" + order.getSignData());
                    // PayTask.pay blocks this thread until the Alipay flow ends and returns the
                    // raw result string; the true argument asks the SDK to show its loading
                    // indicator.
                    String payInfo = alipay.pay(order.getSignData(), true);
                    FrameworkLog.logDebug(PayBehavior.TAG, "x2payInfo:" + payInfo);
                    AliPayResult result = new AliPayResult(payInfo);
                    FrameworkLog.logDebug(PayBehavior.TAG, "x3aliPay:finish");

                    // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    result.getResult();// 同步返回需要验证的信息

                    String resultStatus = result.getResultStatus();
                    // Prepares a Looper for this worker thread; the check keeps prepare from being
                    // called on the main thread, which already has one.
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        Looper.prepare();
                    }
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(new PayResultEvent().setCode(0).setMessage("支付成功"));

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // A 6001 status is posted with code -2, kept apart from success (0) and
                        // failure (-1) so subscribers can tell a cancel from an error.
                        EventBus.getDefault().post(new PayResultEvent().setCode(-2).setMessage("支付取消"));
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        String message = ErrorMessages.getErrorMessage(activity, response.getErrorCode());

                        // The lookup uses the server response's error code, which is 0 on this
                        // path, not the Alipay status; an empty result falls back to 支付失败.
                        if (TextUtils.isEmpty(message)) {
                            message = "支付失败";
                        }

                        // Every status other than 9000 and 6001, 8000 included, is posted as code
                        // -1; only the toast text differs, 支付结果确认中 for 8000 and 支付失败 otherwise.
                        EventBus.getDefault().post(new PayResultEvent().setCode(-1).setMessage(message));
                        final String toastText = TextUtils.equals(resultStatus, "8000") ? "支付结果确认中" : "支付失败";
                        // A Toast must be shown on the UI thread, so it is posted through
                        // runOnUiThread instead of being shown from the worker.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.getBaseContext(), toastText, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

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
        // Same flow with a null callback: failures meant for the callback go unreported, while
        // ErrorEvent and PayResultEvent posts still happen.
        pay(activity, order, null);
    }
}
