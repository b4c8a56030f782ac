/*
 * Sends the order to the server on a background thread and reports the server's answer, with no
 * client-side payment SDK involved. A null response goes to the callback as 11617, three specific
 * error codes become an ErrorEvent on the EventBus, and every other response, success included,
 * goes to the callback with its code and a message.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.ErrorEvent;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.util.ErrorMessages;

import org.greenrobot.eventbus.EventBus;

public class CloudPayBehavior implements PayBehavior {

    @Override
    public void pay(final Activity activity, final Order order, final OnCompleteListener callback) {
        // The blocking server request runs on a new thread, so the callback is invoked off the
        // main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FrameworkLog.logDebug(PayBehavior.TAG, "cloud pay:start");
                JsonResponse response = (JsonResponse) UrlFormatter.getInstance().requestPay(order);

                if (response == null) {
                    if (callback != null) {
                        callback.onComplete(11617, null);
                    }
                    return;
                }
                FrameworkLog.logDebug(PayBehavior.TAG, response.getErrorCode() + response.getErrorMessage());

                if (response.getErrorCode() == 40504 ||
                        response.getErrorCode() == 40002 ||
                        response.getErrorCode() == 40001) {
                    EventBus.getDefault().post(new ErrorEvent().setContext(activity).setTaskResult(response));
                    return;
                }

                // Unlike the Alipay and WeChat flows, code 0 gets no special handling; the
                // callback receives whatever code the server returned.
                if (callback != null) {
                    String message = ErrorMessages.getErrorMessage(activity, response.getErrorCode());

                    // When ErrorMessages has no text for the code, the server's own error message
                    // is passed instead.
                    if (message.isEmpty()) {
                        message = response.getErrorMessage();
                    }

                    callback.onComplete(response.getErrorCode(), message);
                }
                FrameworkLog.logDebug(PayBehavior.TAG, "cloud pay:finish");
            }
        });
        thread.start();
    }

    @Override
    public void pay(Activity activity, Order order) {
        // With a null callback, only the ErrorEvent path has any visible effect.
        pay(activity, order, null);
    }


}
