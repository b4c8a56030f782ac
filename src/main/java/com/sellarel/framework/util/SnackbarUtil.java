package com.sellarel.framework.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {

    /**
     * 给指定控件根据给定内容创建SnackBar
     *
     * @param v        需要创建并显示SnackBar的视图
     * @param message  需要显示在SnackBar中的文字
     * @param duration 给定的SnackBar显示时长
     */
    public static void showSnackbar(View v, CharSequence message, int duration) {
        // Snackbar.make searches upward from v for a parent to attach to, and throws if it finds
        // none.
        Snackbar.make(v, message, duration).show();
    }

    /**
     * 给指定控件根据给定内容创建短SnackBar
     *
     * @param v       需要创建并显示SnackBar的视图
     * @param message 需要显示在SnackBar中的文字
     */
    public static void showSnackbar(View v, CharSequence message) {
        // This overload always uses LENGTH_SHORT.
        showSnackbar(v, message, Snackbar.LENGTH_SHORT);
    }
}
