/*
 * Shows a confirmation dialog whose positive button requests the CALL_PHONE permission with
 * request code 1. The dialog itself places no call, so the answer arrives in the activity's
 * permission-result callback. The title comes from a static field set beforehand, falling back to
 * a string resource when that field is null or empty.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.R;

/**
 * Asks whether to phone the service's assistant. Calling needs CALL_PHONE: the permission is
 * requested here, and the screen that receives the grant places the call.
 */
public class CallHelpDialog {

    /**
     * Static, so a value set for one screen stays for every later dialog until setServiceTitle is
     * called again.
     */
    private static String serviceTitle;
    private static int serviceId;

    public static void setServiceTitle(String title) {
        serviceTitle = title;
    }

    public static void setServiceId(int id) {
        serviceId = id;
    }

    public static void show(final BaseActivity activity, Account account) {
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(serviceTitle) ? activity.getString(R.string.subscribe_call_help_title) : serviceTitle)
                .setMessage(R.string.subscribe_call_help_message)
                .setPositiveButton(R.string.subscribe_call_help_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 1 is the code the activity receives with the result of this
                        // permission request.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                })
                .setNegativeButton(R.string.subscribe_cancel, null)
                .show();
    }
}
