/*
 * Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android, not served by any registry).
 * No payment is made: it answers unpaid (resultStatus 6001, cancelled) in Alipay's result-string
 * format, unless a test's own call to setAnswerPaid(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For a test's own call only: how the next payments are answered. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Blocks like Alipay's pay and returns "resultStatus={..};memo={..};result={..}". */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
