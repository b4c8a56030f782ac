/*
 * Turns API error codes into user-facing text by looking up a string resource named error_code_
 * followed by the code, then shows it as a toast or returns it. handleResultError instead passes
 * the code to a ResultDispatchSubscriber whose onNext does nothing and returns that subscriber's
 * answer.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.widget.Toast;

import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

public class ErrorMessages {

    /**
     * 请求API接口出错时的汉字提示
     *
     * @param context
     * @param errorCode
     */
    public static void showErrorToast(Context context, int errorCode) {
        if (context == null) return;
        try {
            int s_id_error_code = ResourceUtil.getStringId(
                    context.getApplicationContext(), "error_code_" + errorCode);
            // A missing resource (id 0 or below) shows no toast, and exceptions during lookup are
            // printed and swallowed.
            if (s_id_error_code > 0) {
                Toast.makeText(context, s_id_error_code, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            //noinspection ThrowableResultOfMethodCallIgnored
            e.printStackTrace();
        }

    }

    public static boolean handleResultError(Context context, int errorCode) {
        ResultDispatchSubscriber<Object> dispatch = new ResultDispatchSubscriber<Object>(context) {
            @Override
            public void onNext(Object o) {

            }
        };
        return dispatch.postSessionEvent(errorCode);
    }

    public static String getErrorMessage(Context context, int errorCode) {
        int resId = ResourceUtil.getStringId(context.getApplicationContext(), "error_code_" + errorCode);
        // Unlike showErrorToast, this method does not check for a null context; an unknown code
        // gives an empty string.
        if (resId <= 0) return "";
        return context.getResources().getString(resId);
    }
}
