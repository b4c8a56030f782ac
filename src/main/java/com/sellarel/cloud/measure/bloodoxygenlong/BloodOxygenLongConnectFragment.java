/*
 * Drives the screen shown while the app connects to the long-term blood oxygen device. It reacts
 * to the activity's bluetoothState and to device messages passed into handleDeviceMessage. Three
 * java.util.Timer tasks post what-codes to messageHandler, which swaps flag images (0 to 2), moves
 * the hand image (3) or fades in the open-device layout (5). Connection results switch between the
 * connecting and success layouts, and failures open a reconnect dialog whose confirm path resets
 * the frame counters and restarts the hand and flag animations. The connect, success and error
 * paths call cancelTimers before new animation starts, and the stopped flag keeps repeated
 * failures from stacking dialogs. A second group of messages shows, refreshes and dismisses a
 * device selection list built from measureActivity.getDeviceNames().
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BloodOxygenLongConnectFragment extends MeasureBaseFragment implements View.OnClickListener {

    private LinearLayout connectingLayout, successLayout;
    private FrameLayout openDeviceLayout;
    private ImageView flagImageView, handImageView;
    private TextView connectTextView, versionTextView;
    private Button startButton;
    private View rootView;

    private MeasureActivity measureActivity;

    private LayoutInflater layoutInflater;

    private ContactPerson contactPerson;

    /**
     * flagFrameIndex is the frame the connect task sends next, cycling 0, 1, 2. handFrameIndex
     * starts at 3, so the first hand tick sends 3 and later ticks send -1, which messageHandler
     * ignores. flagFrameLimit stays 5 and is the code the flag task sends. onConfirm restores all
     * three.
     */
    private int flagFrameIndex = 0;
    private int handFrameIndex = 3;
    private int flagFrameLimit = 5;

    /**
     * Holds the current reconnect or not-supported dialog; as a fragment field it outlives the
     * view, which is why onActivityCreated and onDestroyView dismiss it.
     */
    private Dialog dialog;

    /**
     * Each Timer is paired with one TimerTask; the start methods build a new one only when its
     * field is null, and cancelTimers cancels and nulls both.
     */
    private Timer animTimer, handTimer, flagTimer;
    private TimerTask animTask, handTask, flagTask;

    /**
     * Set when an error dialog opens or the view is destroyed. While set, no further error dialogs
     * are shown; onConfirm and applyBluetoothState clear it.
     */
    private boolean stopped = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a MeasureActivity; every other method
        // reaches the activity through this field.
        measureActivity = (MeasureActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loadContactPerson();
        rootView = inflater.inflate(R.layout.fragment_oxygen_connect, container, false);
        connectingLayout = (LinearLayout) rootView.findViewById(R.id.oxygen_connect_in_ll);
        successLayout = (LinearLayout) rootView.findViewById(R.id.oxygen_connect_success_ll);
        flagImageView = (ImageView) rootView.findViewById(R.id.oxygen_connect_flag_iv);
        handImageView = (ImageView) rootView.findViewById(R.id.device_oxygen_hander);
        connectTextView = (TextView) rootView.findViewById(R.id.oxygen_connect_textTV);
        versionTextView = (TextView) rootView.findViewById(R.id.constans_version);
        versionTextView.setText(Constants.V_BLOODOXYGEN);
        startButton = (Button) rootView.findViewById(R.id.oxygen_connect_start_btn);
        openDeviceLayout = (FrameLayout) rootView.findViewById(R.id.oxygen_open_device_fl);
        rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);
        // Adds the activation hint under the layout's default text.
        appendActiveHint();
        return rootView;
    }

    /**
     * INVISIBLE rather than GONE keeps the two guide icons' space in the layout, so hiding them
     * does not shift neighbouring views.
     */
    private void setGuideVisible(boolean isNeedGuide) {
        if (isNeedGuide) {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.INVISIBLE);
        }
    }

    private void appendActiveHint() {
        // Appends rather than replaces, so callers set the text first; calling this twice without
        // setText shows the hint twice.
        connectTextView.append("\n" + getString(R.string.sbol_blood_oxygen_active));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog field survives a destroyed view, so a dialog left from an earlier view is
        // dismissed before this view's state is applied.
        if (dialog != null) {
            dialog.dismiss();
        }
        startButton.setOnClickListener(this);
        // onDestroyView left stopped set; clearing it lets this view open error dialogs again.
        stopped = false;
        applyBluetoothState();

    }

    private void loadContactPerson() {
        contactPerson = measureActivity.getContactPerson();
    }

    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParms = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View homeCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
        LinearLayout titleView = (LinearLayout) homeCustomView.findViewById(R.id.ll_action_title);
        TextView actionbarTitle = (TextView) homeCustomView
                .findViewById(R.id.actionbar_title);
        actionbarTitle.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
        // Title clicks jump straight to the measure fragment whatever the connection state, and
        // are wired only in verbose mode.
        if (FrameworkFlags.verboseMode) {
            titleView.setOnClickListener(this);
        }
        // contactPerson was loaded in onCreateView, which runs before onStart calls this method.
        actionbarTitle.setText(contactPerson.getDisplayName());
        ImageView rightImage = (ImageView) homeCustomView
                .findViewById(R.id.actionbar_left_img);
        rightImage.setImageResource(R.drawable.personalinformationview_ic_cancel);
        ((RelativeLayout) homeCustomView.findViewById(R.id.actionbar_left))
                .setOnClickListener(this);
        actionBar.setCustomView(homeCustomView, layoutParms);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zeroes the parent Toolbar's content insets so the MATCH_PARENT custom view reaches both
        // edges; the cast assumes the parent is a support Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null){
            ((Toolbar)actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void handleBack() {
        measureActivity.finish();
    }

    private void showReconnectDialog(String title, String content) {
        // The dialog is built only while the field is null. showErrorDialog clears the field first,
        // so each error gets its own title and content.
        if (dialog == null) {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    measureActivity.finish();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // Restores the starting counters so the restarted hand animation moves the
                    // hand once more and a later connect cycle begins at frame 0.
                    flagFrameIndex = 0;
                    handFrameIndex = 3;
                    flagFrameLimit = 5;
                    stopped = false;
                    connectTextView.setText(R.string.measure_connect_open_device_bo);

                    appendActiveHint();

                    flagImageView.setImageResource(R.drawable.guideview_connection_01);
                    onMeasureStop();
                    if (getActivity() != null) {
                        setGuideVisible(measureActivity.isGuideEnabled());
                    }
                    // showErrorDialog cancelled the timers before this dialog opened, so the hand
                    // and flag fields are normally null here and fresh tasks are built.
                    startHandAnimation();
                    startFlagAnimation();
                    // This last call applies isGuideEnabled again after the animations start.
                    setGuideVisible(measureActivity.isGuideEnabled());
                }
            };

            dialog = new ConfirmDialog(measureActivity, 1, listener,
                    title, content, getString(R.string.reconnect),
                    getString(R.string.action_exitmeasure)).build();
        }
    }

    /**
     * stopped is set before the activity check, so even when no dialog can be shown, further
     * errors stay silent until the flag is cleared.
     */
    private void showErrorDialog(String title, String content) {
        stopped = true;
        cancelTimers();
        if (measureActivity == null || !measureActivity.isActive) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        showReconnectDialog(title, content);
        // Non-null here because showReconnectDialog has just built it from the nulled field.
        dialog.show();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the release in onStop.
        WakeLockHelper.acquireWakeLock();
        onVisible();
        setGuideVisible(measureActivity.isGuideEnabled());
    }

    @Override
    public void onStop() {
        // Released before super.onStop, matching the acquire done after super.onStart.
        WakeLockHelper.releaseWakeLock();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancelling first stops tasks from posting frames to views being destroyed; setting
        // stopped keeps later device messages from opening dialogs for this view.
        cancelTimers();
        stopped = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // 取消
            case R.id.actionbar_left: {
                measureActivity.finish();
                break;
            }
            case R.id.actionbar_right: {

                // The "key_measuretype" extra is set to "input" before the switch to the input
                // fragment.
                measureActivity.getMeasureProxy().putExtra("key_measuretype", "input");

                measureActivity.showInputFragment(null);
                break;
            }
            // 开始测量
            case R.id.oxygen_connect_start_btn: {
                // Requires bluetoothState exactly 2, the value dispatchDeviceState sends to
                // showConnectSuccess; other states ignore the press.
                if (measureActivity.bluetoothState == 2) {
                    measureActivity.showMeasureFragment(null);
                }
                break;
            }

            case R.id.iv_user_guide_picture: {
                measureActivity.getMeasureProxy().openPictureGuide(getActivity());
                break;
            }
            case R.id.iv_user_guide_video: {
                measureActivity.getMeasureProxy().openVideoGuide(getActivity());
                break;
            }

            case R.id.ll_action_title: {
                measureActivity.showMeasureFragment(null);
                break;
            }
        }
    }

    private void applyBluetoothState() {
        // State 0 and states -1, 4 and 5 both show or hide the guide icons and start the hand and
        // flag animations; only the second group clears stopped. Any other value goes to
        // dispatchDeviceState: 2, 3 and 6 reach their handlers, while for example 1 matches no
        // case and leaves the view unchanged.
        if (measureActivity.bluetoothState == 0) {
            setGuideVisible(measureActivity.isGuideEnabled());
            startHandAnimation();
            startFlagAnimation();
        } else if (measureActivity.bluetoothState == -1
                || measureActivity.bluetoothState == 4
                || measureActivity.bluetoothState == 5) {

            setGuideVisible(measureActivity.isGuideEnabled());
            startHandAnimation();
            startFlagAnimation();
            stopped = false;
        } else {
            dispatchDeviceState();
        }
    }

    private void dispatchDeviceState() {
        switch (measureActivity.bluetoothState) {
            case -1:
                showConnectFailure();
                break;
            case 3:
                showConnecting();
                break;
            case 2:
                showConnectSuccess();
                break;
            case 4:
                showDisconnected();
                break;
            case 5:
                showNoDeviceFound();
                break;
            case 6:
                showNotSupported();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void showConnecting() {
        // Stops the hand and flag animations so only the connect frames run, first at 0 ms and
        // then every 800 ms.
        cancelTimers();
        connectTextView.setText(R.string.measure_connect_open_device_in);
        appendActiveHint();
        startConnectAnimation();
        openDeviceLayout.setVisibility(View.VISIBLE);
        // View.setAlpha does not exist on the oldest Android versions, hence the version check
        // before restoring full opacity.
        if (CloudApplication.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            openDeviceLayout.setAlpha(1f);
        }

    }

    private void showConnectSuccess() {
        cancelTimers();

        // Enables the button, but onClick still checks bluetoothState is 2 before opening the
        // measure fragment.
        startButton.setEnabled(true);
        successLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
        setGuideVisible(false);
    }

    private void gotoMeasureIfReady() {
        // States 2 and 3 proceed, unlike the start button, which requires exactly 2.
        if (measureActivity.bluetoothState < 2
                || measureActivity.bluetoothState == 4
                || measureActivity.bluetoothState == 5
                || measureActivity.bluetoothState == 6) {
            return;
        } else {
            // Reached for 2, 3 and any value above 6; for example 7 also opens the measure
            // fragment.
            measureActivity.showMeasureFragment(null);
        }
    }

    private void showConnectFailure() {
        connectingLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        startButton.setEnabled(false);
        // The layouts and start button are reset even when stopped suppresses the dialog.
        if (!stopped) {
            showErrorDialog(getString(R.string.bluetooth_connection_failure),
                    getString(R.string.bluetooth_connection_mistakes));
        }
    }

    private void showDisconnected() {
        successLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
        // The disconnect dialog is also skipped while bluetoothState reads 0 or 3, so in those
        // states only the layouts and button change.
        if (measureActivity.bluetoothState != 0
                && measureActivity.bluetoothState != 3 && !stopped) {
            showErrorDialog(getString(R.string.bluetooth_connection_error),
                    getString(R.string.bluetooth_disconnect));
        }
    }

    private void showNoDeviceFound() {
        if (!stopped) {
            showErrorDialog(getString(R.string.not_find_device),
                    getString(R.string.bluetooth_no_fond_device));
        }
    }

    /**
     * Shows regardless of stopped and stores the new dialog in the shared field, so onDestroyView
     * or a later showErrorDialog dismisses it; its cancel callback does nothing, and confirm
     * finishes the activity.
     */
    private void showNotSupported() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                measureActivity.finish();
            }
        };

        dialog = new ConfirmDialog(measureActivity, 0, listener,
                getString(R.string.device_not_support),
                getString(R.string.device_not_support_details),
                getString(R.string.public_submit), null).build();
        dialog.show();
    }

    /**
     * Makes the layout visible and plays the alpha animation on the given view; the flag task
     * triggers this through code 5 every 800 ms, replaying the fade each time.
     */
    private void startOpenAnimation(View openAnimationView) {
        openDeviceLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(measureActivity,
                R.anim.anim_open_device_alpha);
        openAnimationView.startAnimation(animation);
    }

    /**
     * Timer.schedule throws IllegalStateException for a task already scheduled, so this and
     * startFlagAnimation rely on cancelTimers having run since their last start.
     */
    private void startHandAnimation() {
        if (handTimer == null) {
            handTimer = new Timer();
        }

        if (handTask == null) {
            handTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = handFrameIndex;
                    messageHandler.sendMessage(message);
                    // After the first post of 3 the index becomes -1, so later ticks post -1 and
                    // the hand moves only once until onConfirm sets the index back to 3.
                    if (handFrameIndex == 3) {
                        handFrameIndex = -1;
                    }
                }
            };
        }
        // First tick after 100 ms, then every 1600 ms.
        handTimer.schedule(handTask, 100, 1600);

    }

    private void startFlagAnimation() {
        if (flagTimer == null) {
            flagTimer = new Timer();
        }

        if (flagTask == null) {
            flagTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = flagFrameLimit;
                    messageHandler.sendMessage(message);

                }
            };
        }
        // Begins 1600 ms in, well after the first hand tick at 100 ms, then posts flagFrameLimit
        // every 800 ms.
        flagTimer.schedule(flagTask, 1600, 800);
    }

    private void startConnectAnimation() {
        if (animTimer == null) {
            animTimer = new Timer();
        }

        if (animTask == null) {
            animTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = flagFrameIndex;
                    messageHandler.sendMessage(message);
                    // Example: posts 0, 1, 2; after posting 2 the index is set to -1 and then
                    // incremented to 0, so the frames repeat 0, 1, 2, 0 every 800 ms.
                    if (flagFrameIndex == 2) {
                        flagFrameIndex = -1;
                    }
                    flagFrameIndex++;

                }
            };
        }
        animTimer.schedule(animTask, 0, 800);
    }

    /**
     * Nulling each cancelled Timer and TimerTask lets the start methods build new ones, since
     * cancelled ones cannot be scheduled again; a call with every field null does nothing.
     */
    private void cancelTimers() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }

        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }

        if (handTimer != null) {
            handTimer.cancel();
            handTimer = null;
        }

        if (handTask != null) {
            handTask.cancel();
            handTask = null;
        }

        if (flagTimer != null) {
            flagTimer.cancel();
            flagTimer = null;
        }

        if (flagTask != null) {
            flagTask.cancel();
            flagTask = null;
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment;
     * TimerTask.run executes on each Timer's own thread, so the tasks post codes here instead of
     * touching views.
     */
    private Handler messageHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    flagImageView.setImageResource(R.drawable.guideview_connection_01);
                    break;
                case 1:
                    flagImageView.setImageResource(R.drawable.guideview_connection_02);
                    break;
                case 2:
                    flagImageView.setImageResource(R.drawable.guideview_connection_03);
                    break;
                case 3: {
                    // On HONEYCOMB and later the view's animation is cleared and its X property is
                    // passed; older versions pass the on-screen x and skip the call when it is 0.
                    if (CloudApplication.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                        handImageView.clearAnimation();
                        ViewAnimator.slideLeftBy(handImageView, handImageView.getX());
                    } else {
                        int[] location = new int[2];
                        handImageView.getLocationOnScreen(location);
                        if (location[0] != 0) {
                            ViewAnimator.slideLeftBy(handImageView, location[0]);
                        }
                    }
                }
                    break;
                case 5:
                    startOpenAnimation(openDeviceLayout);
                    break;
            }
        }
    };

    private Dialog deviceListDialog = null;
    private ListView deviceListView = null;// 弹出dialog中的list

    private String[] deviceNames = null;

    private ShowDeviceAdapter deviceAdapter;
    private View dialogView;

    /**
     * The two switches test msg.what independently; 256 to 258 drive the device list, 512 and 513
     * drive the connection views, and any other code or unlisted arg1 value is ignored.
     */
    @Override
    public void handleDeviceMessage(Message msg) {

        // device list dialog: show, refresh, dismiss
        switch (msg.what) {
            case 256:
                showDeviceList();
                break;

            case 257:
                refreshDeviceList();
                break;
            case 258:
                dismissDeviceList();
                break;
        }

        // connector notifications (arg1 carries the connection state)
        switch (msg.what) {
            case 512: {
                switch (msg.arg1) {
                    case 1006:
                        showNoDeviceFound();
                        break;

                    case 1015:
                        gotoMeasureIfReady();
                        break;
                    case 1013:
                        showConnectFailure();
                        break;
                    case 1012:
                        showConnectSuccess();
                        break;
                    case 1014:
                        showDisconnected();
                        break;
                }
                break;
            }
            case 513: {
                showConnecting();
                break;
            }
        }

    }

    /**
     * A new dialogView and deviceListView are inflated on every call, before the existing-dialog
     * check; because deviceListView is assigned first, the refreshDeviceList call below finds it
     * non-null and does not call back here.
     */
    private void showDeviceList() {
        layoutInflater = (LayoutInflater) measureActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 引入绑定数据
        dialogView = layoutInflater.inflate(R.layout.dialog_list, null);
        deviceListView = (ListView) dialogView.findViewById(R.id.device_list);

        if (deviceListDialog != null) {
            refreshDeviceList();
            deviceListDialog.show();
            return;
        }

        // 获取搜索到的设备名称
        deviceNames = measureActivity.getDeviceNames();
        // Reached on the first call or after dismissDeviceList nulled the dialog; the names are
        // read and a new dialog built.
        deviceListDialog = createDeviceDialog(deviceNames);
    }

    /**
     * 刷新ListView
     */
    private void refreshDeviceList() {
        // With no list view yet, this defers to showDeviceList, which fetches the names itself and
        // builds the dialog.
        deviceNames = measureActivity.getDeviceNames();

        if (deviceListView == null) {
            showDeviceList();
            return;
        }

        // The adapter's list is cleared and refilled from the latest names rather than appended
        // to, then set again on the current list view.
        deviceAdapter.devices.clear();
        deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
        deviceListView.invalidate();
    }

    private void dismissDeviceList() {
        if (deviceListDialog != null) {
            // Nulling the field makes the next show build a fresh dialog and adapter.
            deviceListDialog.dismiss();
            deviceListDialog = null;
        }
    }

    /**
     * 显示搜索到的设备列表
     */
    public Dialog createDeviceDialog(String[] devices) {
        // Must run after showDeviceList inflated dialogView and deviceListView, which it fills;
        // devices must be non-null because Arrays.asList rejects null.
        deviceAdapter = new ShowDeviceAdapter(measureActivity);

        deviceAdapter.setDeviceName("mCloud-O");
        deviceAdapter.devices.addAll(Arrays.asList(devices));
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
        AlertDialog dialog = new AlertDialog.Builder(measureActivity).setTitle(R.string.use_device_select)
                .setView(dialogView).create();
        deviceAdapter.setDialog(dialog);
        // Touching outside cancels the dialog and the cancel listener finishes the activity, so
        // leaving the list without a choice ends the measurement; dismissDeviceList uses dismiss,
        // which does not run this listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                measureActivity.finish();
            }
        });
        dialog.show();
        return dialog;
    }

}
