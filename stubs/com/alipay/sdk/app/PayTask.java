/*
 * Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android, not served by any registry).
 * No payment is made: it answers unpaid (resultStatus 6001, cancelled) in Alipay's result-string
 * format; an order is paid only on the backend stand-in, by a test's own call.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like Alipay's pay and returns "resultStatus={..};memo={..};result={..}". */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
