/*
 * Runs the blood sugar measuring screen. onStart starts a measurement, shows the test-strip guide
 * and takes a wake lock, which onDestroyView releases. handleDeviceMessage opens a reconnect
 * dialog for the connection codes 1007 and 1014, and passes state messages of the right device
 * type to handleMeasureState. That method picks a guide animation and, for error states, a dialog
 * from the upper nibble of arg2. For state 0x50 it rounds the reading to one decimal, range-checks
 * it and passes it to the activity as a result. lastDialogType and currentDialogType keep the same
 * dialog from opening twice, and each dialog listener resets both.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.math.BigDecimal;

/**
 * Drives the blood sugar measuring screen. Device messages arrive through handleDeviceMessage, a guide
 * animation follows each measurement state, and a finished reading is range-checked before the
 * activity gets it as a result.
 */
public class BloodSugarMeasureFragment extends MeasureBaseFragment implements View.OnClickListener {

    /**
     * Plays the frame animations, while the two hint texts beside it are rewritten by the three
     * show methods.
     */
    private ImageView deviceImage;
    private TextView insertHint;
    private TextView frontHint;
    /**
     * The ConfirmDialog most recently opened by showDialog. The listeners dismiss it, and state
     * 0x50 dismisses it if it is still showing.
     */
    private Dialog dialog;
    private MeasureActivity measureActivity;
    /**
     * Records the obj string of messages whose what is 1.
     */
    private String lastMessage;
    private static final String TAG = "h";
    /**
     * Both dialog type fields start at -268435457, and resetDialogTypes puts them back to it.
     * showDialog opens nothing while currentDialogType holds this value.
     */
    private int lastDialogType = -268435457; // 之前的状态
    private int currentDialogType = -268435457; // 当前的状态
    private View rootView;

    /**
     * A separate dialog for rejected readings. showErrorDialog opens no second one while this one
     * is showing.
     */
    AlertDialog alertDialog = null;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time for any host that is not a MeasureActivity.
        measureActivity = (MeasureActivity) activity;
    }

    /**
     * 设置actionBar
     */
    @Override
    protected void onVisible() {
        final ActionBar actionBar = measureActivity.getSupportActionBar();
        // The custom action bar view fills the whole bar, with its content centered.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
        final TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        // The title is the display name of the activity's contact person.
        title.setText(measureActivity.getContactPerson().getDisplayName());
        ((ImageView) view.findViewById(R.id.actionbar_left_img)).setImageResource(R.drawable.personalinformationview_ic_cancel);
        // The left button goes to handleBack. The right button opens the manual input fragment
        // with a null argument.
        view.findViewById(com.sellarel.widget.R.id.actionbar_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.actionbar_right_text)).setText(getResources().getString(R.string.input_title));
        view.findViewById(com.sellarel.mchat.R.id.actionbar_right).setOnClickListener(this);

        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        /** 获取自定义视图所在的Toolbar，并设置其边距 */
            if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            // The custom view's parent is cast to a Toolbar, and its content insets are set to
            // zero so the custom view reaches both edges.
            final Toolbar mTitleToolbar = (Toolbar) actionBar.getCustomView().getParent();
                mTitleToolbar.setContentInsetsAbsolute(0, 0);
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bloodsugar_measure,container,false);
        // Runs before the field lookups below because it only touches the action bar.
        onVisible();
        deviceImage = (ImageView) rootView.findViewById(R.id.device_sugar);
        insertHint = (TextView) rootView.findViewById(R.id.tv_sugar_insert);
        frontHint = (TextView) rootView.findViewById(R.id.tv_sugar_front);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the device measurement before showing the first guide. The wake lock keeps the
        // screen on until onDestroyView.
        startMeasure();
        showStripGuide();
        WakeLockHelper.acquireWakeLock();
    }

    @Override
    public void onDestroyView() {
        WakeLockHelper.releaseWakeLock();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mchat.R.id.actionbar_right:
                measureActivity.showInputFragment(null);
                break;
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        FrameworkLog.logWarn(TAG, ">>>#handler-->what:" + msg.what + "--arg1:" + msg.arg1 + "---arg2:" + msg.arg2 + "--" + (String) msg.obj);
        int arg1;
        // The first switch only records lastMessage. The second switch dispatches on the message
        // type.
        switch (msg.what) {
            case 1:
                lastMessage = (String) msg.obj;
                break;
            default:
                break;
        }

        switch (msg.what) {
            case 512: // 蓝牙连接状态
                arg1 = msg.arg1;
                switch (arg1) {
                    // Codes 1007 and 1014 open the same dialog. Storing the code as the dialog
                    // type means that a repeat of the same code is suppressed by showDialog.
                    case 1007:
                        currentDialogType = 1007;
                        showDialog(1, getString(R.string.bluetooth_connection_error), getString(R.string.sugar_bluetooth_disconnect), getString(R.string.reconnect), getString(R.string.action_exitmeasure), connectionDialogListener);
                        break;
                    case 1014:
                        currentDialogType = 1014;
                        showDialog(1, getString(R.string.bluetooth_connection_error), getString(R.string.sugar_bluetooth_disconnect), getString(R.string.reconnect), getString(R.string.action_exitmeasure), connectionDialogListener);
                        break;
                    default:
                        break;
                }
                break;
            case 514: // 设备上报的测量状态
                // Only the low nibble of arg1 is checked. For example, 0x32 gives 2 and is
                // handled, while 0x31 gives 1 and is only logged.
                int arg = msg.arg1 & 0xF;
                if (arg != 2) {
                    FrameworkLog.logWarn(TAG, ">>>设备类型出错");
                } else {
                    handleMeasureState(msg);
                }
                break;
            default:
                break;
        }
    }

    private void handleMeasureState(Message msg) {

        // Masks arg2 down to its upper nibble in the low byte. For example, 0x5A and 0x153 both
        // give 0x50.
        int state = msg.arg2 & 0xF0;
        String detail = (String) msg.obj;
        switch (state) {
            case 0x10:
                showStripGuide();
                break;
            case 0x20:
                showSamplingAnimation();
                break;
            case 0x60: //  测量异常
                // Unlike the other error states, 0x60 shows the measuring animation behind its
                // exit dialog.
                currentDialogType = 0x60;
                showDialog(0, getString(R.string.measure_abnormal), getString(R.string.sugar_measurements_height), getString(R.string.action_exitmeasure), null, exitDialogListener);
                showMeasuringAnimation();
                break;
            case 0x70: //  测量异常
                currentDialogType = 0x70;
                showDialog(0, getString(R.string.measure_abnormal), getString(R.string.sugar_measurements_low), getString(R.string.action_exitmeasure), null, exitDialogListener);
                showStripGuide();
                break;
            case 0x80: // 仪器重复使用
                currentDialogType = 0x80;
                // States 0x80, 0x90 and 0xA0 use stripDialogListener. Confirm starts a new
                // measurement, and cancel finishes the activity.
                showDialog(1, getString(R.string.measure_abnormal), getString(R.string.sugar_measurements_use), getString(R.string.alert_restart), getString(R.string.action_exitmeasure), stripDialogListener);
                showStripGuide();
                break;
            case 0x90: // 试纸拔出
                // The strip guide is set both before and after the dialog opens.
                showStripGuide();
                currentDialogType = 0x90;
                FrameworkLog.logDebug(TAG, ">>>#BLOODGLUCOSE_TEST_STRIP_REMOVED" + "--" + "currentDialogType:" + currentDialogType + "--" + "lastDialogType:" + lastDialogType);
                showDialog(1, getString(R.string.measure_abnormal), getString(R.string.sugar_removed), getString(R.string.alert_restart), getString(R.string.action_exitmeasure), stripDialogListener);
                showStripGuide();
                break;
            case 0xA0: //  采集血量少
                currentDialogType = 0xA0;
                showDialog(1, getString(R.string.measure_abnormal), getString(R.string.sugar_collection_less), getString(R.string.alert_restart), getString(R.string.action_exitmeasure), stripDialogListener);
                showStripGuide();
                break;
            case 0xB0:
            case 0xD0:
            case 0xE0:
            case 0xF0: //  仪器故障
                // Four codes share the single type 0xB0, so moving from one of them to another
                // does not open a second dialog. Confirm goes through connectionDialogListener and
                // reconnects.
                currentDialogType = 0xB0;
                showDialog(0, getString(R.string.measure_abnormal), getString(R.string.sugar_malfunction), getString(com.sellarel.subscribe.R.string.public_submit), null, connectionDialogListener);
                showStripGuide();
                break;
            case 0xC0: // 电量不够
                currentDialogType = 0xC0;
                // The low-battery dialog has only an exit path through exitDialogListener.
                showDialog(0, getString(R.string.measure_abnormal), getString(R.string.ear_low_battery), getString(com.sellarel.subscribe.R.string.public_submit), null, exitDialogListener);
                showStripGuide();
                break;
            case 0x50:
                FrameworkLog.logDebug("bloodglucose", "dialog state: " + (dialog == null ? -1 : dialog.isShowing()));
                // A finished reading closes any open error dialog and resets the dialog types, so
                // a later error can open a dialog again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    resetDialogTypes();
                }
                showMeasuringAnimation();
                // 提交数据

                FrameworkLog.logDebug("bloodglucose", "detail: " + detail);
                // Example: "5.46mmol/L" splits into "5.46" and "/L", and HALF_UP rounding to one
                // decimal gives "5.5". Because split drops trailing empty strings, "5.46mmol"
                // gives only one part and goes to the else branch.
                if (detail.contains("mmol")) {

                    String[] split = detail.split("mmol");
                    FrameworkLog.logDebug("bloodglucose", "split detal: " + split + "," + (split == null ? 0 : split.length));

                    if (split.length >= 2 && split[0].length() > 0) {
                        BigDecimal bd = new BigDecimal(split[0]);
                        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                        detail = bd.toString();
                        submitResult(detail, null);
                    } else {
                        // An empty value makes isValidValue show the too-low dialog, so nothing is
                        // submitted.
                        submitResult("", detail);
                    }
                } else {
                    submitResult("", detail);
                }
                break;
        }

    }

    /**
     * Stops the measurement and shows the result only after validation passes. The key validity is
     * added only when detail is non-null.
     */
    private void submitResult(String value, String detail) {
        if (!isValidValue(value))
            return;
        measureActivity.stopMeasure();
        Bundle params = new Bundle();
        params.putString("blood_sugar", value);
        // The result carries the tag of the activity's current device along with the value.
        params.putString("device_id", measureActivity.getDevice().getDeviceTag());

        if (detail != null) {
            params.putString("validity", detail);
        }
        measureActivity.showResult(params);
    }

    private void showErrorDialog(String title, String message, String ok) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(getContext());
        // The check comes after the builder is created. Returning early keeps the value dialog
        // that is already open.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        // The dialog cannot be cancelled. Its only button dismisses it and finishes the activity.
        alertDialog = localBuilder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
                measureActivity.finish();
            }
        }).show();
    }

    /**
     * Accepts values from 0.6 to 33.8 inclusive. For example, "5.5" passes, "0.5" gives the
     * too-low dialog and "33.9" gives the too-high dialog. Empty or unparseable text also gives
     * the too-low dialog.
     */
    private boolean isValidValue(String value) {

        if (TextUtils.isEmpty(value)) {
            showErrorDialog(getString(R.string.measure_abnormal), getString(R.string.sugar_value_too_low), getString(R.string.sugar_ok));
            return false;
        }
        try {
            Float valueFloat = Float.valueOf(value.trim());
            if (valueFloat < 0.6f) {
                showErrorDialog(getString(R.string.measure_abnormal), getString(R.string.sugar_value_too_low), getString(R.string.sugar_ok));
                return false;
            }
            if (valueFloat > 33.8f) {
                showErrorDialog(getString(R.string.measure_abnormal), getString(R.string.sugar_value_too_height), getString(R.string.sugar_ok));
                return false;
            }
            return true;
        } catch (Exception ne) {
            showErrorDialog(getString(R.string.measure_abnormal), getString(R.string.sugar_value_too_low), getString(R.string.sugar_ok));
            return false;
        }
    }

    private void startMeasure() {
        // Does nothing until onAttach has set the activity.
        if (measureActivity != null) {
            measureActivity.startMeasure();
        }
    }

    /**
     * 显示弹出对话框
     */
    private void showDialog(int enumType, String title, String description, String buttonOK, String buttonBack, ConfirmDialog.ConfirmDialogListener dialogClickListener) {

        // No dialog is opened over an activity that is finishing.
        if (measureActivity.isFinishing())
            return;
        // A dialog is suppressed when its type matches the last one or when it is the reset value.
        // Example: the first 0x90 after a reset opens a dialog and sets lastDialogType to 0x90, so
        // a second 0x90 is suppressed until a listener resets both fields.
        if (lastDialogType == currentDialogType || currentDialogType == -268435457) {
            FrameworkLog.logDebug(TAG, ">>>lastDialogType:" + lastDialogType + "--currentDialogType:" + currentDialogType);
        } else {
            dialog = new ConfirmDialog(measureActivity, enumType, dialogClickListener, title, description, buttonOK, buttonBack)
                    .create();
            dialog.show();
        }
        // lastDialogType is updated even when the dialog is suppressed.
        lastDialogType = currentDialogType;
    }

    /**
     * 弹出对话框时的监听器
     */
    ConfirmDialog.ConfirmDialogListener connectionDialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm() {
            // Confirm resets both types and asks the activity to connect again. Cancel dismisses
            // the dialog and finishes the activity.
            resetDialogTypes();
            measureActivity.startConnect(null);
        }

        @Override
        public void onCancel() {
            resetDialogTypes();
            if (dialog != null) {
                dialog.dismiss();
            }
            measureActivity.finish();
        }
    };

    ConfirmDialog.ConfirmDialogListener stripDialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm() {
            // Dismisses the dialog before resetting the types, so the next error from the new
            // measurement can open a dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            resetDialogTypes();
            // Confirm closes the dialog and starts a new measurement through startMeasure.
            startMeasure();
        }

        @Override
        public void onCancel() {
            if (dialog != null) {
                dialog.dismiss();
            }
            resetDialogTypes();
            measureActivity.finish();
        }
    };
    ConfirmDialog.ConfirmDialogListener exitDialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm() {
            // Confirm leaves the measurement screen. onCancel leaves the dialog and the type
            // fields unchanged.
            if (dialog != null) {
                dialog.dismiss();
            }
            resetDialogTypes();
            measureActivity.finish();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * 弹出对话框后置空当前的对话框状态
     */
    private void resetDialogTypes() {
        // Putting both fields back to the reset value lets the next error of any type, including
        // the previous one, open a dialog.
        lastDialogType = -268435457;
        currentDialogType = -268435457;
    }

    /**
     * 测量中动画提示
     */
    private void showMeasuringAnimation() {
        // While measuring, the insert hint is cleared and only the front hint shows the
        // in-progress text.
        ViewAnimator.playFrameAnimation(deviceImage, R.drawable.anim_guideview_pic_bloodsugar_bloodsugarmeasure);
        insertHint.setText("");
        frontHint.setText(R.string.bloodsugar_measure_in);
    }

    /**
     * 试纸插拔动画提示
     */
    private void showStripGuide() {
        // The strip guide is the idle state. onStart and most error states return to it.
        ViewAnimator.playFrameAnimation(deviceImage, R.drawable.anim_guideview_pic_bloodsugar_dipstick_insertedandremove);
        insertHint.setText(R.string.blood_sugar_testpaper_hint);
        frontHint.setText(R.string.blood_sugar_testpaper_direction);
    }

    private void showSamplingAnimation() {
        // During sampling, only the insert hint shows text.
        ViewAnimator.playFrameAnimation(deviceImage, R.drawable.anim_guideview_pic_bloodsugar_bloodcollectingsamples);
        insertHint.setText(R.string.blood_sugar_bloodSampling_hint);
        frontHint.setText("");
    }

    @Override
    public void handleBack() {
        // Both the left action bar button and the back handling go through finishMeasure on the
        // activity.
        measureActivity.finishMeasure();
    }
}
