/*
 * Connection screen shown before a blood sugar measurement: it plays an insert animation with
 * hints, builds a custom action bar and, the first time for a proxy, shows BloodSugarConfigDialog.
 * Each device message leads to updateViewByAudioState, which reads measureActivity.deviceState and
 * then shows the insert guide, shows an error dialog, or moves on to the measure fragment when the
 * state is 4. configReady is set by the config dialog's dismiss listener or straight away when the
 * proxy says config was done. While it is false, error dialogs are not raised. Separately, the
 * move to measuring waits while the config dialog is showing. lastType and currentType stop the
 * same error type from popping up twice until an error-dialog button resets them. onStart takes a
 * wake lock that onStop releases.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 血糖测量连接
 *
 */

public class BloodSugarConnectFragment extends MeasureBaseFragment implements View.OnClickListener {

    private final static String TAG = "c";
    private View rootView;

    private TextView frontHint, insertHint;
    private ImageView deviceImage;
    private TextView versionText;

    private MeasureActivity measureActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity; this cast throws a ClassCastException for any other
        // activity.
        measureActivity = (MeasureActivity) activity;
    }

    @Override
    protected void onVisible() {
        // Rebuilds the whole custom action bar every time it runs; onStart calls it.
        ActionBar supportActionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams actionbarLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
        TextView textViewTemp;
        ImageView imageViewTemp;

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_action_title);

        textViewTemp = (TextView) view.findViewById(R.id.actionbar_title);
        textViewTemp.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));

        textViewTemp.setText(measureActivity.getContactPerson().getDisplayName());

        imageViewTemp = (ImageView) view.findViewById(R.id.actionbar_iv);

        // The switch-user icon and the title click are enabled only when the proxy extra is true,
        // and it reads as true when unset.
        if (measureActivity.getMeasureProxy().getExtra("key_is_self_enter", true)) {
            imageViewTemp.setImageResource(R.drawable.guideview_ic_cutoveruser);
            linearLayout.setOnClickListener(this);
        }

        RelativeLayout leftView = (RelativeLayout) view.findViewById(R.id.actionbar_left);
        leftView.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.actionbar_left_img)).setImageResource(R.drawable.personalinformationview_ic_cancel);
        TextView rightText = (TextView) view.findViewById(R.id.actionbar_right_text);
        rightText.setText(getResources().getString(R.string.input_title));

        RelativeLayout rightView = (RelativeLayout) view.findViewById(R.id.actionbar_right);
        rightView.setOnClickListener(this);
        supportActionBar.setCustomView(view, actionbarLayoutParams);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowCustomEnabled(true);

        // Removes the Toolbar's content insets so the custom view fills the bar edge to edge; this
        // assumes the custom view's parent is a Toolbar.
        if (supportActionBar.getCustomView() != null && supportActionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) supportActionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * INVISIBLE keeps the icons' layout space, so the screen does not shift when they hide.
     */
    private void setGuideVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bloodsugar_connect, container, false);

        deviceImage = (ImageView) rootView.findViewById(R.id.device_sugar);
        insertHint = (TextView) rootView.findViewById(R.id.tv_sugar_insert);
        frontHint = (TextView) rootView.findViewById(R.id.tv_sugar_front);
        versionText = (TextView) rootView.findViewById(R.id.constans_version);
        versionText.setText(Constants.V_BLOODSUGAR);
        rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);

        // The guide is set up before the config dialog, so the dialog opens over an already filled
        // screen.
        showInsertGuide();
        showConfigDialog();
        return rootView;
    }

    /**
     * 本地配置
     */
    private Dialog configDialog;

    private void showConfigDialog() {
        if (measureActivity.getMeasureProxy().getExtra("key_is_bsconfig_ready",
                false)) {
            // Config was already done for this proxy, so errors and the move to measuring are
            // allowed at once and no dialog is shown.
            configReady = true;
            return;
        }
        BloodSugarConfigDialog configHelper = new BloodSugarConfigDialog(getActivity(), measureActivity.getMeasureProxy());

        configHelper.setDismissListener(new BloodSugarConfigDialog.OnDismissListener() {
            @Override
            public void onDismissed() {
                configReady = true;
            }
        });
        configDialog = configHelper.create();
        if (configDialog != null) {
            configDialog.show();
        }
        // The proxy is marked as configured as soon as the dialog opens, before any choice.
        // configReady itself stays false here until the dismiss listener runs.
        measureActivity.getMeasureProxy().putExtra("key_is_bsconfig_ready", true);
    }

    private void showInsertGuide() {

        ViewAnimator.playFrameAnimation(deviceImage, R.drawable.anim_guideview_pic_bloodsugar_insertedandremove);
        insertHint.setText(R.string.blood_sugar_hint);
        frontHint.setText(R.string.blood_sugar_direction);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the release in onStop.
        WakeLockHelper.acquireWakeLock();
        measureActivity.syncBluetoothState();
        connectedSuccess = false;
        // Both types go back to the no-state value on each start, so the first error after a
        // restart can show even if it repeats the last one.
        lastType = -268435457;
        currentType = -268435457;
        onVisible();
    }

    @Override
    public void onStop() {
        // This releases the wake lock taken in onStart.
        WakeLockHelper.releaseWakeLock();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clearing configReady silences error dialogs from late messages.
        configReady = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        // The message is only logged; the view is updated from measureActivity.deviceState, not
        // from msg.
        FrameworkLog.logDebug(TAG, ">>#handler-->" + "what:" + msg.what + "--arg1:" + msg.arg1 + "---arg2:" + msg.arg2
                + "---obj:" + (String) msg.obj);
        updateViewByAudioState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_guide_picture:
                measureActivity.getMeasureProxy().openPictureGuide(getActivity());
                break;
            case R.id.iv_user_guide_video:
                measureActivity.getMeasureProxy().openVideoGuide(getActivity());
                break;
            case R.id.ll_action_title:
                measureActivity.switchUser();
                break;
            case R.id.actionbar_left:
                handleBack();
                break;
            case R.id.actionbar_right:
                measureActivity.getMeasureProxy().putExtra("key_measure_entry_to_result_detail", false);
                measureActivity.showInputFragment((Bundle) null);
                break;
        }
    }

    // -268435457 表示尚无状态，-1 表示连接错误
    private int lastType = -268435457;
    private int currentType = -268435457;

    private boolean connectedSuccess;
    private boolean configReady = false;

    public void updateViewByAudioState() {
        FrameworkLog.logInfo(TAG, ">>#BloodSugarConnectFragment-->updateViewByAudioState");
        // While detached or hidden, states are dropped, and nothing catches up until the next
        // device message.
        if (isDetached() || !isVisible()) {
            return;
        }

        final int connectionState = measureActivity.deviceState;

        switch (connectionState) {
            case 1: // 插入状态

                FrameworkLog.logDebug(TAG, ">>#connect--> insert in");
                showInsertGuide();

                if (isErrorDialogShowing()) {
                    // Only the dialog is closed; lastType stays -1. A later removal or error (both
                    // set currentType to -1) therefore shows no new dialog until a button resets
                    // the types.
                    errorDialog.dismiss();
                }

                break;
            case 2: // 拔出插入
                FrameworkLog.logDebug(TAG, ">>#connect--> insert out");
                // Removal and error both use type -1, so to repeat suppression they count as the
                // same error.
                currentType = -1;
                showErrorDialog(getString(R.string.bluetooth_connection_error),
                        getString(R.string.sugar_bluetooth_disconnect));
                showInsertGuide();
                setGuideVisible(true);
                break;
            case -1:
                FrameworkLog.logDebug(TAG, ">>>#connect-->error");
                showInsertGuide();
                setGuideVisible(true);
                currentType = -1;
                showErrorDialog(getString(R.string.bluetooth_connection_error),
                        getString(R.string.sugar_bluetooth_disconnect));

                break;
            case 4:
                setGuideVisible(false);
                // The user has not picked a state yet, so stay on this screen; a later state-4
                // message will try again.
                if (configDialog != null && configDialog.isShowing() && !configReady) {
                    FrameworkLog.logDebug(TAG, ">>>#连接成功，但是测量状态未选择，不进行跳转");
                    return;
                }
                FrameworkLog.logDebug(TAG, ">>>#connect-->success");
                connectedSuccess = true;
                if (connectedSuccess) {
                    connectedSuccess = false;
                    // Moves on to the measuring screen with no arguments.
                    measureActivity.showMeasureFragment((Bundle) null);
                }

                break;
            case 3:
                FrameworkLog.logDebug(TAG, ">>>#connect-->connecting");
                break;
        }
    }

    private boolean isErrorDialogShowing() {

        return (errorDialog != null && errorDialog.isShowing());
    }

    /**
     * Checks run in order: config ready, activity not finishing, no guide or config dialog
     * showing. Any visible error dialog is then closed, and a new one opens only if the type
     * changed. Example: lastType is no-state and currentType is -1, so the dialog shows and
     * lastType becomes -1. A second -1 closes that dialog and opens none.
     */
    private void showErrorDialog(String title, String message) {
        FrameworkLog.logDebug(TAG, ">>>#血糖连接页面调用弹出框：" + message + "--lastType:" + lastType + "--currentType:"
                + currentType);
        //仅当measureStatu选择完成的时候，后续的错误处理才生效
        if (!configReady) {
            return;
        }
        //防止整个测量界面finsh之后仍然报错
        if (measureActivity.isFinishing()) {
            return;
        }
        //引导框或配置对话框显示时，不弹出错误框
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }

        if (configDialog != null && configDialog.isShowing()) {
            return;
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        // Requiring currentType to be a real type means a reset alone never opens a dialog.
        if (lastType != currentType && currentType != -268435457) {
            errorDialog = new ConfirmDialog(measureActivity,
                    1,
                    dialogListener,
                    title,
                    message,
                    getString(R.string.reconnect), getString(R.string.action_exitmeasure)).create();
            errorDialog.show();
            lastType = currentType;
        }
    }

    private Dialog errorDialog, guideDialog;

    /**
     * Both buttons reset the types through resetStateTypes, so the next error is shown even if it has
     * the same type.
     */
    ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {

        @Override
        public void onConfirm() {
            // The dialog closes first. The reconnect runs only while the fragment still has an
            // activity, and the types are reset afterwards either way.
            errorDialog.dismiss();
            if (getActivity() != null)

            {
                measureActivity.connectDevice();
            }
            resetStateTypes();
        }

        @Override
        public void onCancel() {
            errorDialog.dismiss();
            // Leaving also finishes the host activity, so the reset below mostly affects this
            // instance's leftover state.
            handleBack();
            resetStateTypes();
        }
    };

    private void resetStateTypes() {
        lastType = -268435457;
        currentType = -268435457;
    }

    @Override
    public void handleBack() {
        // Finishes the host activity and posts a BridgeResultEvent with code 10003 on the default
        // EventBus for other subscribers.
        measureActivity.finish();
        EventBus.getDefault().post(new BridgeResultEvent(10003));
    }
}
