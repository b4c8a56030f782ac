/*
 * Defines the payment strategy shared by the Alipay, WeChat and cloud implementations, with a
 * callback-free overload and a common log tag.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;

import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.java.Order;

public interface PayBehavior {

    public final static String TAG = "PayBehavior";

    public void pay(final Activity activity, final Order order, final OnCompleteListener callback);


    public void pay(final Activity activity, final Order order);
}
