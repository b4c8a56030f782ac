package com.sellarel.cloud.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.sellarel.cloud.base.UpdateActivity;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Asks the server whether a newer version is out and, when one is, shows its prompt
 * ({@link UpdateActivity}). A check asked for by the user also says when there is none.
 */
public final class UpdateChecker {

    /** A check is on its way. */
    public static boolean checking = false;

    /** The once-a-run check has been made. */
    private static boolean checkedOnce = false;

    private UpdateChecker() {
    }

    public static void checkUpdate(Context context, boolean manual) {
        checkUpdate(new WeakReference<Context>(context), manual);
    }

    public static void checkUpdate(final WeakReference<Context> contextRef, final boolean manual) {
        if (checking) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        checking = true;
        final String version = versionOf(context);
        new AsyncTask<Void, Void, JsonResponse>() {
            @Override
            protected JsonResponse doInBackground(Void... params) {
                return UrlFormatter.getInstance().checkUpdate(version);
            }

            @Override
            protected void onPostExecute(JsonResponse response) {
                checking = false;
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                JSONObject data = response.getData();
                JSONObject prompt = data == null ? null : data.optJSONObject("update");
                if (response.getCode() == 0 && prompt != null) {
                    UpdateActivity.start(context, prompt.toString());
                } else if (manual) {
                    ToastUtil.show(context, response.getCode() == 0 ? context.getString(R.string.start_update_latest)
                            : response.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Checks once in a run of the app.
     */
    public static void checkUpdateOnce(Context context) {
        if (checkedOnce) {
            return;
        }
        checkedOnce = true;
        checkUpdate(context, false);
    }

    /**
     * Lets the next run check again.
     */
    public static void resetManualCheck() {
        checkedOnce = false;
        checking = false;
    }

    private static String versionOf(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
