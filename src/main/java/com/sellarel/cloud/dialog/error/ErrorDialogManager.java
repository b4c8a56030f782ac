/*
 * Shows an error tip for a module and error code pair, either as a Dialog that closes itself after
 * 2000 ms or as a centred Toast carrying a custom view. Every code path except showTipToast and
 * showMessageTip first passes the code to handleLoginInvalid. For two codes that method broadcasts
 * a login-invalid action, and the caller then stops. Otherwise StatusCodeRegistry resolves the
 * pair to a string resource, and the page from DialogFactoryRegistry slot 19 builds the tip view.
 * The static dialog, tipView and handler fields are shared by all calls, so only one tracked
 * Dialog and one dismiss timer exist at a time.
 */
package com.sellarel.cloud.dialog.error;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.dialog.DialogFactoryRegistry;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.mcloud.errorcodes.StatusCodeRegistry;
import com.sellarel.mcloud.exception.ContextMissingException;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;

/**
 * @function 异常提示管理器
 */
@Deprecated
@SuppressLint("NewApi")
public final class ErrorDialogManager {

    /**
     * Filled lazily by getWindowManager and reused afterwards.
     */
    private static WindowManager windowManager;
    /**
     * The one Dialog this class tracks: showDialogView replaces it, and dismissErrorDialog sets it
     * back to null.
     */
    private static Dialog dialog;
    /**
     * The view built by the most recent show call, which removeTipView clears before the next one
     * is built.
     */
    private static View tipView;

    /**
     * 消息处理: 2000ms延时
     */
    @Deprecated
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A what value of 1 is the delayed dismiss posted by the Dialog paths; any other
            // message is ignored.
            if (msg.what == 1) {
                ErrorDialogManager.dismissErrorDialog();
            }
        }
    };
    /**
     * Closes the tip when the finger lifts, so a tap ends it before the 2000 ms timer does.
     */
    private static View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // 抬手后关闭异常提示窗体
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ErrorDialogManager.dismissErrorDialog();
            }
            // Returning false leaves the event unconsumed, so the view still handles it normally.
            return false;
        }
    };

    /**
     * 移除TipView
     */
    private static void removeTipView() {
        if (tipView != null) {
            try {
                // Any exception from the removal is printed, and the finally block still resets
                // tipView, so the next show starts from null.
                getWindowManager().removeViewImmediate(tipView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tipView = null;
            }
        }
    }

    /**
     * 获取WindowManager对象
     */
    private static WindowManager getWindowManager() {
        if (windowManager == null) {
            // Uses the application context, so the cached manager does not depend on any caller's
            // context.
            windowManager = (WindowManager) CloudApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 格式化异常提示<br>
     * 该方法检测不到typo或笔误所造成的格式化字符的无法匹配。
     */
    private static String formatMessage(String message, String module) {
        // For example, message "%s failed" with module "Upload" gives "Upload failed". A second %s
        // throws MissingFormatArgumentException, and a message with no specifier comes back
        // unchanged.
        return String.format(message, module);
    }

    private static boolean handleLoginInvalid(Context context, int errorCode) {

        boolean result = false;

        // The two cases fall through together, so only 40002 and 10006 set result. Any other code
        // returns false and sends nothing.
        switch (errorCode) {
            case 40002:
            case 10006:
                result = true;
        }

        if (result) {
            Context realContext;
            // A null context falls back to the application context, so the broadcast still goes
            // out.
            if (context == null)
                realContext = CloudApplication.getInstance()
                        .getApplicationContext();
            else
                realContext = context;
            // 登录失效时发送广播
            if (realContext != null) {
                Intent intent = new Intent("com.sellarel.cloud.defender.action_push_login_invalid");
                realContext.sendBroadcast(intent);
            }
        }
        // True tells the caller the code is handled and no tip should be shown.
        return result;
    }

    /**
     * 根据模块编号与错误码以Dialog显示异常信息，2000ms后自动关闭。
     *
     * @param module         模块编号
     * @param errorCode      结果错误代码
     * @see {@link StatusCodeRegistry}
     */
    public static void showErrorDialog(Context context, int module,
                                       int errorCode, boolean isSetAidlReuse) throws NullPointerException {
        // A null context returns before removeTipView, so the previous tip view is left as it was.
        if (context == null)
            return;

        // Runs before the login check, so even a login-invalid code clears the previous tip view.
        removeTipView();

        // 拦截到的错误码是否已经处理。
        if (handleLoginInvalid(context, errorCode))
            return;

        // The result is a string resource id, read with context.getString below.
        int errorMessageRes = StatusCodeRegistry.getInstance().resolve(module, errorCode);

        // The cast requires slot 19 to produce a CloudErrorDialogPage; any other page type throws
        // ClassCastException.
        CloudErrorDialogPage dialogPage = (CloudErrorDialogPage) DialogFactoryRegistry
                .get(19).createPage(context, 0);

        tipView = new CloudErrorDialogPage.Builder(dialogPage)
                .setTip(context.getString(errorMessageRes)).setLeftDrawable(null).build()
                .getView();

        CheckListHelper.checkNotNull(tipView, "lastContentView");

        tipView.setOnTouchListener(onTouchListener);

        showDialogView(context, tipView);

        // Removing the pending message first restarts the timer. Two calls 1500 ms apart therefore
        // close the dialog 2000 ms after the second call, not 500 ms after it.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * @function 以Toast形式显示异常提示，errorCode为0时不显示。
     */
    public static void showErrorDialogWithoutToast(Context context, int module,
                                                   int errorCode, boolean isSetAidlReuse) throws NullPointerException {

        // A zero code means there is nothing to report, and this check runs even before the
        // null-context check.
        if (errorCode == 0)
            return;

        if (context == null)
            return;

        removeTipView();

        // 拦截到的错误码是否已经处理。
        if (handleLoginInvalid(context, errorCode))
            return;

        int errorMessageRes = StatusCodeRegistry.getInstance().resolve(module, errorCode);

        CloudErrorDialogPage dialogPage = (CloudErrorDialogPage) DialogFactoryRegistry
                .get(19).createPage(context, 0);

        tipView = new CloudErrorDialogPage.Builder(dialogPage)
                .setTip(context.getString(errorMessageRes)).setLeftDrawable(null).build()
                .getView();

        CheckListHelper.checkNotNull(tipView, "lastContentView");

        tipView.setOnTouchListener(onTouchListener);

        // The Toast path posts no dismiss message; the toast's short duration ends it.
        showToastView(context, tipView);
    }

    @Deprecated
    public static void showFormattedErrorDialog(Context context, int module,
                                                int errorCode, String arg) throws NullPointerException {

        removeTipView();

        // 拦截到的错误码是否已经处理。
        if (handleLoginInvalid(context, errorCode))
            return;

        int errorMessageRes = StatusCodeRegistry.getInstance().resolve(module, errorCode);

        // Fills the resolved text's format specifier with arg, as in the formatMessage example.
        String perfectErrorMessage = formatMessage(context.getString(errorMessageRes), arg);

        CloudErrorDialogPage dialogPage = (CloudErrorDialogPage) DialogFactoryRegistry
                .get(19).createPage(context, 0);

        tipView = new CloudErrorDialogPage.Builder(dialogPage)
                .setTip(perfectErrorMessage).setLeftDrawable(null).build()
                .getView();

        CheckListHelper.checkNotNull(tipView, "lastContentView");

        tipView.setOnTouchListener(onTouchListener);

        showDialogView(context, tipView);

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * 业务模块异常请求提示<br>
     * (只给用户看到一闪而过的异常提示)
     *
     * @param errorCodeResId 错误码
     */
    public static void showErrorToast(Context context, int moduleCode, int errorCodeResId) {
        // Wraps the strict variant and only prints a ContextMissingException, so callers never see
        // it.
        try {
            showErrorToastStrict(context, moduleCode, errorCodeResId);
        } catch (ContextMissingException e) {
            e.printStackTrace();
        }
    }

    private static void showErrorToastStrict(Context context, int moduleCode, int errorCodeResId)
            throws ContextMissingException {

        // The value is used as an error code: both handleLoginInvalid and resolve receive it, and
        // zero returns silently.
        if (errorCodeResId == 0)
            return;

        // 拦截到的错误码是否已经处理。
        if (handleLoginInvalid(context, errorCodeResId))
            return;

        int errorMessageRes = StatusCodeRegistry.getInstance().resolve(moduleCode,
                errorCodeResId);

        // Any exception from building or showing the toast is rethrown as ContextMissingException,
        // which showErrorToast catches and prints with printStackTrace.
        try {
            // Shows the resolved resource through the platform's standard Toast, with no custom
            // view.
            Toast.makeText(context, errorMessageRes, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            throw new ContextMissingException(e.getMessage());
        }
    }

    /**
     * @function 退出异常Dialog
     */
    public static void dismissErrorDialog() {

        // Acts only on a dialog that is currently showing.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even if dismiss throws, so the failed dialog is not reached again.
                dialog = null;
            }
        }
    }

    /**
     * @function 以Dialog显示指定View
     */
    public static void showDialogView(Context context, View contentView) {

        // Any exception is printed, not thrown. If it happens after the new Dialog is assigned,
        // the field holds a dialog that may not be on screen.
        try {
            CheckListHelper.checkNotNull(contentView, "view");
            // Each call dismisses the previous Dialog before building a new one, so
            // dismissErrorDialog and the timer reach the only one on screen.
            dismissErrorDialog();
            dialog = new Dialog(context, R.style.DialogStyle);
            dialog.setCancelable(true);
            // Tapping outside also cancels, alongside the touch listener and the 2000 ms timer.
            dialog.setCanceledOnTouchOutside(true);
            // WRAP_CONTENT on both sides sizes the dialog window to the tip view.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
            dialog.setContentView(contentView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastView(Context context, View toastView) {

        // A null context returns without building the toast.
        if (context == null)
            return;
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);

        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @function Show Tip For Toast
     */
    public static void showTipToast(Context context, int resid) {
        // Inflates the tip layout directly instead of going through the page factory, and skips
        // the login check and code resolution.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tipToast = inflater.inflate(R.layout.dialog_error_tip, null);
        tipToast.setLayoutParams(createTipLayoutParams());
        TextView tip = (TextView) tipToast.findViewById(com.sellarel.mchat.R.id.tip);
        tip.setText(resid);
        ErrorDialogManager.showToastView(context, tipToast);
    }

    /**
     * @return 小提示的WindowManager.LayoutParams。
     */
    private static WindowManager.LayoutParams createTipLayoutParams() {

        // Centred WRAP_CONTENT parameters with a TYPE_PHONE window type, a translucent pixel
        // format and 0.8 alpha.
        WindowManager.LayoutParams mTipParams = new WindowManager.LayoutParams();
        mTipParams.gravity = Gravity.CENTER;
        mTipParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mTipParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mTipParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mTipParams.format = PixelFormat.TRANSLUCENT;
        mTipParams.alpha = 0.8f;

        return mTipParams;
    }

    /**
     * 根据一般返回的异常错误码，直接显示异常提示。
     */
    public static void showMessageTip(Context context, int result) {

        // Delegates entirely to ErrorMessages; no module code is involved here.
        ErrorMessages.showErrorToast(context, result);
    }
}
