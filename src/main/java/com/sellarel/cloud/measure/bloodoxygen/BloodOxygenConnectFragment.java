/*
 * Drives the blood-oxygen connection screen from the activity's bluetoothState and from device
 * messages passed to handleDeviceMessage: it shows the open-device guidance, the connecting view,
 * the success panel and error dialogs. Three java.util.Timer tasks post what-codes to the handler,
 * which swaps the flag frames, slides the hand image and replays the open-device animation;
 * cancelTimers stops and nulls them whenever a state change or an error takes over. The reconnect
 * and not-supported dialogs share one dialog field, and errorShown stops a repeat device error
 * from opening another dialog until the user reconnects. A device-list dialog is built and
 * refreshed from the activity's device names when list messages arrive. The back button and the
 * dialogs' exit paths finish the activity and post a BridgeResultEvent.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 血氧数据监测界面。
 */
public class BloodOxygenConnectFragment extends MeasureBaseFragment implements View.OnClickListener {

    /**
     * Kept so setGuideVisible can look up the guide icons after onCreateView returns.
     */
    private View rootView;

    private ImageView flagImage, handerImage;
    private TextView statusText, versionText;
    private Button startButton;
    private LinearLayout connectInLayout, connectSuccessLayout;
    private FrameLayout openDeviceLayout;

    /**
     * Each timer pairs with the task of the same prefix. cancelTimers nulls both, and the matching
     * start method creates them again, because a cancelled Timer or TimerTask cannot be scheduled
     * a second time.
     */
    private Timer frameTimer, stateTimer, refreshTimer;
    private TimerTask frameTask, stateTask, refreshTask;

    private MeasureActivity measureActivity;

    private Dialog dialog;
    /**
     * Cursors posted as the handler's what code. frameIndex cycles 0, 1, 2; stateIndex starts at 3
     * and becomes -1 after its first post; refreshIndex stays 5. The reconnect dialog's onConfirm
     * restores these starting values.
     */
    private int frameIndex = 0, stateIndex = 3, refreshIndex = 5;

    /**
     * Set when an error dialog opens and when the view is destroyed. While it is true,
     * showConnectFailed, showDisconnected and showNoDevice open no dialog.
     */
    private boolean errorShown;

    private LayoutInflater inflater;
    private ShowDeviceAdapter deviceAdapter;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the TimerTask threads
     * post here rather than touching views themselves. What codes 0 to 2 pick a flag frame, 3
     * slides the hand image and 5 replays the open-device animation. Any other code is ignored,
     * such as the -1 the state task posts after its first run.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    flagImage.setImageResource(R.drawable.guideview_connection_01);
                    break;
                case 1:
                    flagImage.setImageResource(R.drawable.guideview_connection_02);
                    break;
                case 2:
                    flagImage.setImageResource(R.drawable.guideview_connection_03);
                    break;
                case 3:
                    // From API 11 the view's X position gives the slide distance. Older versions
                    // read the on-screen location instead and skip the slide when X is 0.
                    if (CloudApplication.isSdkAtLeast(11)) {
                        handerImage.clearAnimation();
                        ViewAnimator.slideLeftBy(handerImage, handerImage.getX());
                    } else {
                        int[] location = new int[2];
                        handerImage.getLocationOnScreen(location);
                        if (location[0] == 0)
                            return;
                        ViewAnimator.slideLeftBy(handerImage, location[0]);
                    }
                    break;
                case 5:
                    playOpenDeviceAnimation(openDeviceLayout);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Device-list dialog state. showDeviceList inflates deviceDialogView and deviceListView again
     * on every call, and deviceDialog stays non-null from creation until dismissDeviceList.
     */
    private Dialog deviceDialog = null;
    private View deviceDialogView;
    private ListView deviceListView = null;
    private String[] deviceNames = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity, or this cast throws.
        measureActivity = (MeasureActivity) activity;
    }

    private ContactPerson contactPerson;

    /**
     * Must run before onVisible, which reads contactPerson's display name. onCreateView calls it,
     * and a fragment creates its view before onStart calls onVisible.
     */
    private void loadContactPerson() {
        contactPerson = measureActivity.getContactPerson();
    }

    /**
     * Replaces the action bar with a custom view: back on the left, a data-input entry on the
     * right and the contact's name as the title. The title switches users only when the proxy
     * extra key_is_self_enter is true, which is also the default when the extra is absent.
     */
    @Override
    protected void onVisible() {

        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);

        LinearLayout ll_title = (LinearLayout) customView.findViewById(com.sellarel.mchat.R.id.ll_action_title);
        TextView textView = (TextView) customView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        ColorStateList fontColor = getResources().getColorStateList(R.color.selector_share_white_font);
        textView.setTextColor(fontColor);
        textView.setText(contactPerson.getDisplayName());
        ImageView listView = (ImageView) customView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
        Boolean isSelfEnter = measureActivity.getMeasureProxy().getExtra("key_is_self_enter", true);
        if (isSelfEnter) {
            listView.setImageResource(R.drawable.guideview_ic_cutoveruser);
            ll_title.setOnClickListener(this);
        }

        RelativeLayout ll_back = (RelativeLayout) customView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ll_back.setOnClickListener(this);

        ImageView iv_left_back = (ImageView) customView.findViewById(R.id.actionbar_left_img);
        iv_left_back.setImageResource(R.drawable.personalinformationview_ic_cancel);
        TextView inputData = (TextView) customView.findViewById(R.id.actionbar_right_text);
        inputData.setText(getResources().getString(R.string.input_title));
        RelativeLayout btn_right = (RelativeLayout) customView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        btn_right.setOnClickListener(this);

        actionBar.setCustomView(customView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar content insets lets the custom view span the full width of the bar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar toolbar = (Toolbar) actionBar.getCustomView().getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Binds the views, sets the version text and appends the single-measure hint. The start-button
     * listener and the initial state are applied later, in onActivityCreated, once the activity
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loadContactPerson();
        rootView = inflater.inflate(R.layout.fragment_oxygen_connect, container, false);
        connectInLayout = (LinearLayout) rootView.findViewById(R.id.oxygen_connect_in_ll);
        connectSuccessLayout = (LinearLayout) rootView.findViewById(R.id.oxygen_connect_success_ll);
        flagImage = (ImageView) rootView.findViewById(R.id.oxygen_connect_flag_iv);
        handerImage = (ImageView) rootView.findViewById(R.id.device_oxygen_hander);
        statusText = (TextView) rootView.findViewById(R.id.oxygen_connect_textTV);
        versionText = (TextView) rootView.findViewById(R.id.constans_version);
        versionText.setText(Constants.V_BLOODOXYGEN);
        startButton = (Button) rootView.findViewById(R.id.oxygen_connect_start_btn);
        openDeviceLayout = (FrameLayout) rootView.findViewById(R.id.oxygen_open_device_fl);
        rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);
        appendSingleMeasureHint();
        return rootView;
    }

    /**
     * 展示或隐藏引导页
     * 
     * @param visible
     */
    private void setGuideVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space of the two guide icons in the layout.
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 在状态文字后追加单次测量提示。
     */
    private void appendSingleMeasureHint() {
        // Appends rather than sets. Any caller that first resets statusText with setText must call
        // this again, as showConnecting and onConfirm do.
        statusText.append("\n" + getString(R.string.sbo_blood_oxygen_once));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog left over from an earlier view is closed before the state is applied again.
        if (dialog != null) {
            dialog.dismiss();
        }

        startButton.setOnClickListener(this);
        // Cleared so the current state may open its error dialog.
        errorShown = false;
        applyBluetoothState();
    }

    /**
     * 重新连接提示框。
     */
    private void showReconnectDialog(String title, String content) {
        // The dialog is built only while the field is null. showErrorDialog clears the field first,
        // so each error gets its own title and content.
        if (dialog == null) {
            ConfirmDialog.ConfirmDialogListener dialogLister = new ConfirmDialog.ConfirmDialogListener() {

                // Reconnect restarts the guidance from the beginning. The cursors return to their
                // starting values so the hand slides once more, and the flag goes back to its
                // first frame. Measurement is stopped. New state and refresh timers are created,
                // since showErrorDialog has already cancelled and nulled the old ones.
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    frameIndex = 0;
                    stateIndex = 3;
                    refreshIndex = 5;
                    errorShown = false;
                    statusText.setText(R.string.measure_connect_open_device_bo);
                    appendSingleMeasureHint();
                    flagImage.setImageResource(R.drawable.guideview_connection_01);
                    onMeasureStop();
                    // getActivity is null once the fragment is detached, and then the animation is
                    // skipped.
                    if (getActivity() != null) {
                        playOpenDeviceAnimation(measureActivity.getAnimationView());
                    }
                    startStateTimer();
                    startRefreshTimer();
                    setGuideVisible(true);
                }

                @Override
                public void onCancel() {
                    // Exiting closes the dialog and leaves the same way the back button does.
                    dialog.dismiss();
                    handleBack();

                }

            };

            // Only created here; showErrorDialog shows it.
            dialog = new ConfirmDialog(measureActivity, 1, dialogLister, title, content, getString(R.string.reconnect), getString(R.string.action_exitmeasure)).create();
        }
    }

    /**
     * 显示错误信息框。
     */
    private void showErrorDialog(String title, String content) {
        // Both steps run even when the activity is inactive and no dialog appears. A later error
        // therefore stays suppressed until onActivityCreated or a reconnect clears errorShown.
        errorShown = true;
        cancelTimers();
        if (measureActivity == null || !measureActivity.isActive) {
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        showReconnectDialog(title, content);

        // The field was nulled just above, so showReconnectDialog has built a new dialog and
        // dialog is not null here.
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        WakeLockHelper.acquireWakeLock();
        onVisible();
        // Every start replays the open-device animation on the activity's animation view.
        playOpenDeviceAnimation(measureActivity.getAnimationView());
    }

    @Override
    public void onStop() {
        // This releases the wake lock taken in onStart.
        WakeLockHelper.releaseWakeLock();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The timers stop posting updates for the destroyed views. errorShown is set to true so
        // that device messages arriving afterwards open no error dialog.
        cancelTimers();
        errorShown = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:// 左上角返回事件
                handleBack();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:// 右侧输入事件
                measureActivity.getMeasureProxy().putExtra("key_measure_entry_to_result_detail", false);
                measureActivity.showInputFragment((Bundle) null);
                break;

            case R.id.iv_user_guide_picture:
                measureActivity.getMeasureProxy().openPictureGuide(getActivity());
                break;

            case R.id.iv_user_guide_video:
                measureActivity.getMeasureProxy().openVideoGuide(getActivity());
                break;

            case com.sellarel.mchat.R.id.ll_action_title:
                measureActivity.switchUser();
                break;

            case R.id.oxygen_connect_start_btn:
                // Acts only in state 2, the state that dispatchConnectState routes to
                // showConnectSuccess. showConnectSuccess is also the only place that enables this
                // button.
                if (measureActivity.bluetoothState == 2) {
                    measureActivity.showMeasureFragment((Bundle) null);
                }
                break;
        }
    }

    /**
     * Chooses the starting view from bluetoothState. State 0 runs only the guidance timers. States
     * -1, 4 and 5 also replay the open-device animation and clear errorShown without showing an
     * error. Every other value goes to dispatchConnectState; for example, 3 leads to
     * showConnecting and 6 to the not-supported dialog.
     */
    private void applyBluetoothState() {
        if (measureActivity.bluetoothState == 0) {
            startStateTimer();
            startRefreshTimer();
        } else if (measureActivity.bluetoothState == -1 ||
                measureActivity.bluetoothState == 4 ||
                measureActivity.bluetoothState == 5) {
            playOpenDeviceAnimation(measureActivity.getAnimationView());
            startStateTimer();
            startRefreshTimer();
            errorShown = false;
        } else {
            dispatchConnectState();
        }
    }

    /**
     * 按当前连接状态刷新界面。
     */
    private void dispatchConnectState() {
        switch (measureActivity.bluetoothState) {
            case -1:
                showConnectFailed();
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
                showNoDevice();
                break;
            case 6:
                showNotSupported();
                break;
            default:
                break;
        }
    }

    /**
     * 连接中界面。
     */
    @SuppressLint("NewApi")
    private void showConnecting() {
        // The guidance timers stop, and the frame timer then cycles the flag image every 800 ms.
        // setAlpha is used only from API 13 up.
        cancelTimers();
        statusText.setText(R.string.measure_connect_open_device_in);
        appendSingleMeasureHint();
        startFrameTimer();
        openDeviceLayout.setVisibility(View.VISIBLE);
        if (CloudApplication.isSdkAtLeast(13)) {
            openDeviceLayout.setAlpha(1.0f);
        }

    }

    /**
     * 联机成功界面。
     */
    private void showConnectSuccess() {
        cancelTimers();
        startButton.setEnabled(true);
        connectSuccessLayout.setVisibility(View.VISIBLE);
        connectInLayout.setVisibility(View.GONE);
        setGuideVisible(false);
    }

    /**
     * 开始测量。
     */
    private void startMeasureIfReady() {
        // Unlike the start button, which needs exactly 2, states 2 and 3 open the measure screen.
        if (measureActivity.bluetoothState == 2 || measureActivity.bluetoothState == 3) {
            measureActivity.showMeasureFragment((Bundle) null);
        }
    }

    /**
     * The layouts and the button are reset on every call, but the dialog opens only while
     * errorShown is false.
     */
    private void showConnectFailed() {
        connectInLayout.setVisibility(View.VISIBLE);
        connectSuccessLayout.setVisibility(View.GONE);
        startButton.setEnabled(false);
        if (!errorShown) {
            showErrorDialog(getString(R.string.bluetooth_connection_failure), getString(R.string.bluetooth_connection_mistakes));
        }
    }

    private void showDisconnected() {
        connectSuccessLayout.setVisibility(View.GONE);
        connectInLayout.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
        // States 0 and 3 never open this dialog, even when errorShown is false.
        if (measureActivity.bluetoothState != 0 &&
                measureActivity.bluetoothState != 3 &&
                !errorShown) {
            showErrorDialog(getString(R.string.bluetooth_connection_error), getString(R.string.bluetooth_disconnect));
        }
    }

    private void showNoDevice() {
        // Unlike the failure and disconnect handlers, this one leaves the layouts and the start
        // button unchanged.
        if (!errorShown) {
            showErrorDialog(getString(R.string.not_find_device), getString(R.string.bluetooth_no_fond_device));
        }
    }

    /**
     * 此设备不支持与本手机匹配，提示用户设备不匹配。
     */
    private void showNotSupported() {
        // Uses the shared dialog field and does not check errorShown. Confirming leaves through
        // handleBack, and cancel does nothing.
        ConfirmDialog.ConfirmDialogListener dialogLister = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                handleBack();
            }

            @Override
            public void onCancel() {

            }
        };
        dialog = new ConfirmDialog(measureActivity, 0, dialogLister, getString(R.string.device_not_support), getString(R.string.device_not_support_details), getString(com.sellarel.subscribe.R.string.public_submit),
                null).create();
        dialog.show();
    }

    /**
     * 打开设备动画。
     */
    private void playOpenDeviceAnimation(View view) {
        // The layout is made visible, but the animation runs on the view passed in, which the
        // callers often set to the activity's animation view.
        openDeviceLayout.setVisibility(View.VISIBLE);
        Animation openDeviceAnimation = AnimationUtils.loadAnimation(measureActivity, R.anim.anim_open_device_alpha);
        view.startAnimation(openDeviceAnimation);
    }

    /**
     * First runs after 100 ms, then every 1600 ms. With stateIndex at 3, the first run posts 3 and
     * sets the index to -1, so the hand slides once and later runs post -1, which the handler
     * ignores.
     */
    private void startStateTimer() {
        if (stateTimer == null) {
            stateTimer = new Timer();
        }
        if (stateTask == null) {
            stateTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = stateIndex;
                    handler.sendMessage(message);
                    if (stateIndex == 3)
                        stateIndex = -1;
                }
            };
        }
        stateTimer.schedule(stateTask, 100, 1600);
    }

    /**
     * After a 1600 ms delay it posts 5 every 800 ms, which replays the open-device animation twice
     * for each state-timer period.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = refreshIndex;
                    handler.sendMessage(message);
                }
            };
        }
        refreshTimer.schedule(refreshTask, 1600, 800);
    }

    /**
     * Posts immediately, then every 800 ms. frameIndex goes 0, 1, 2; after posting 2 it is set to
     * -1 and then incremented to 0, so the three flag frames repeat in order.
     */
    private void startFrameTimer() {
        if (frameTimer == null) {
            frameTimer = new Timer();
        }
        if (frameTask == null) {
            frameTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = frameIndex;
                    handler.sendMessage(message);
                    if (frameIndex == 2)
                        frameIndex = -1;
                    frameIndex++;
                }
            };
        }
        frameTimer.schedule(frameTask, 0, 800);
    }

    /**
     * Cancels and then nulls every timer and task so the start methods build fresh ones. Fields
     * that are already null are skipped, so calling it with nothing running does nothing.
     */
    private void cancelTimers() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
        if (frameTask != null) {
            frameTask.cancel();
            frameTask = null;
        }
        if (stateTimer != null) {
            stateTimer.cancel();
            stateTimer = null;
        }
        if (stateTask != null) {
            stateTask.cancel();
            stateTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        // Codes 256 to 258 drive the device-list dialog, and 513 shows the connecting view. Code
        // 512 is dispatched again on arg1: 1006 goes to no device, 1012 to success, 1013 to
        // failure, 1014 to disconnect and 1015 to starting the measurement. Unknown codes are
        // ignored.
        switch (msg.what) {
        // 查找设备相关。
            case 256:
                showDeviceList();
                break;
            case 257:
                refreshDeviceList();
                break;
            case 258:
                dismissDeviceList();
                break;
            // 设备状态相关。
            case 512:
                switch (msg.arg1) {

                    case 1006:
                        showNoDevice();
                        break;
                    case 1012:
                        showConnectSuccess();
                        break;
                    case 1013:
                        showConnectFailed();
                        break;
                    case 1014:
                        showDisconnected();
                        break;
                    case 1015:
                        startMeasureIfReady();
                        break;
                    default:
                        break;
                }
                break;
            case 513:
                showConnecting();
                break;
            default:
                break;
        }
    }

    /**
     * 开始显示设备列表对话框。
     */
    private void showDeviceList() {
        // A fresh dialog view and list are inflated on every call. The first call creates the
        // dialog; later calls, while it still exists, refresh the list and show it again.
        inflater = (LayoutInflater) measureActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        deviceDialogView = inflater.inflate(R.layout.dialog_list, null);
        deviceListView = (ListView) deviceDialogView.findViewById(R.id.device_list);
        if (deviceDialog != null) {
            refreshDeviceList();
            deviceDialog.show();
        } else {
            deviceNames = measureActivity.getDeviceNames();
            // createDeviceDialog relies on deviceDialogView and deviceListView having been set
            // just above.
            deviceDialog = createDeviceDialog(deviceNames);
        }
    }

    private void refreshDeviceList() {
        deviceNames = measureActivity.getDeviceNames();
        // When no list view exists yet, the dialog is built through showDeviceList instead of
        // updating the adapter.
        if (deviceListView == null) {
            showDeviceList();
        } else {
            // The adapter's devices list is refilled in place, then reattached and notified so the
            // list redraws with the new names.
            deviceAdapter.devices.clear();
            deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
            deviceListView.setAdapter(deviceAdapter);
            deviceAdapter.notifyDataSetChanged();
            deviceListView.invalidate();
        }
    }

    /**
     * 关闭设备对话框。
     */
    private void dismissDeviceList() {
        if (deviceDialog != null) {
            deviceDialog.dismiss();
            // Nulling the field makes the next show-list message build a new dialog.
            deviceDialog = null;
        }
    }

    /**
     * 创建设备列表对话框。
     */
    public Dialog createDeviceDialog(String[] deviceNames) {
        // Requires deviceListView and deviceDialogView to be inflated already, as showDeviceList
        // does before calling it. Cancelling the dialog, which also happens on a touch outside it,
        // finishes the whole activity.
        deviceAdapter = new ShowDeviceAdapter(measureActivity);
        deviceAdapter.setDeviceName("mCloud-O");
        deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();

        AlertDialog deviceDialog = new AlertDialog.Builder(measureActivity).setTitle(R.string.use_device_select).setView(deviceDialogView)
                .create();
        deviceAdapter.setDialog(deviceDialog);
        deviceDialog.setCanceledOnTouchOutside(true);
        deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                measureActivity.finish();
            }
        });

        deviceDialog.show();
        return deviceDialog;
    }

    @Override
    public void handleBack() {
        // Used by the action-bar back button and by the exit paths of both dialogs.
        measureActivity.finish();
        EventBus.getDefault().post(new BridgeResultEvent(10003));
    }
}
