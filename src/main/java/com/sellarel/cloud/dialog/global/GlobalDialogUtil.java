package com.sellarel.cloud.dialog.global;

import android.content.Context;
import android.content.Intent;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.GlobalDialogActivity;

/**
 * Shows a dialog over whatever screen is on top ({@link GlobalDialogActivity}).
 */
public final class GlobalDialogUtil {

    /**
     * Told when the dialog's button is pressed.
     */
    public interface onGlobalClickListener {
        void onClick();
    }

    private GlobalDialogUtil() {
    }

    public static void showGlobalDialog(Context context, String title, String content, onGlobalClickListener listener) {
        TemporaryData.save("dialog_positive_click", listener);
        Intent intent = new Intent(context, GlobalDialogActivity.class);
        intent.putExtra("dialog_title", title);
        intent.putExtra("dialog_content", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
