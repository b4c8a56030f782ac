/*
 * Drives the connect screen of the ear thermometer: it reads the audio-jack connection state held
 * on MeasureActivity, switches between the unplugged, plugged-in, connecting and connected
 * layouts, and runs three java.util.Timer animations. Each timer task only posts a Message whose
 * what value picks an image change or animation in handler, so views change on the handler's
 * thread and not on a timer thread. State changes arrive through handleDeviceMessage and
 * onActivityCreated, and handleAudioState acts on them, keeping the previous state in
 * lastAudioState. A connect error or an unplug stops all timers and shows a single reusable
 * ConfirmDialog that offers reconnect or exit.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * The animation counters live in fields: retryState starts at 0, connectFlashState at 3 and
 * pulseState at 5, and onConfirm puts all three back to these values; lastAudioState starts at 2.
 */
public class EarTemperatureConnectFragment extends MeasureBaseFragment implements View.OnClickListener
{

    private static final String TAG = "a";

    /**
     * 连接标识图片轮换状态
     */
    private int retryState = 0;
    /**
     * 连接标识图片轮换计时器
     */
    private Timer retryTimer;
    /**
     * 连接标识图片轮换计时器任务
     */
    private TimerTask retryTask;
    /**
     * 插入耳机动画状态标识
     */
    private int connectFlashState = 3;
    /**
     * 插入耳机动画计时器
     */
    private Timer connectFlashTimer;

    /**
     * 插入耳机动画计时器任务
     */
    private TimerTask connectFlashTask;

    /**
     * 开机动画状态标识
     */
    private int pulseState = 5;
    /**
     * 开机动画计时器
     */
    private Timer pulseTimer;
    /**
     * 开机动画计时器任务
     */
    private TimerTask pulseTask;
    /**
     * 上一次耳机状态
     */
    private int lastAudioState = 2;
    /**
     * 耳机拔出时ui
     */
    private LinearLayout insertOutLayout;
    /**
     * 耳机插入时ui
     */
    private FrameLayout insertInLayout;
    /**
     * 插入耳机动画
     */
    private ImageView handImage;
    /**
     * 正在连接标识
     */
    private ImageView connectFlagImage;
    /**
     * 开机界面
     */
    private FrameLayout openDeviceLayout;
    /**
     * 正在连接文字标识
     */
    private TextView statusText;
    /**
     * 连接成功界面
     */
    private LinearLayout connectSuccessLayout;
    /**
     * 正在连接界面
     */
    private LinearLayout connectionInLayout;
    /**
     * 开始测量按钮
     */

    private Button startButton;
    /**
     * 测量界面所在布局
     */
    private View rootView;
    /**
     * 子标题文字标识
     */
    private TextView subStatusText;

    /**
     * 版本号
     */
    private TextView versionText;
    /**
     * 测量界面所在Activity
     */
    private MeasureActivity measureActivity;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast requires the host activity to be a MeasureActivity; almost every other method
        // reads audioState or calls navigation through this reference.
        this.measureActivity = (MeasureActivity) activity;
    }

    /**
     * NewApi lint is suppressed because the one newer API call, View.setAlpha, sits behind the
     * isSdkAtLeast(13) check below.
     */
    @SuppressLint("NewApi")
    private void handleAudioState()
    {
        // States handled here are -1 connect error, 1 plugged in, 2 unplugged, 3 connecting and 4
        // connected, as the log lines name them; any other value only updates lastAudioState.
        switch (measureActivity.audioState)
        {
            case -1:
                FrameworkLog.logDebug(TAG, ">>>#audio_state-->AUDIO_STATE_CONNECT_ERROR");
                setConnectedState(false);
                showConnectError(getString(R.string.bluetooth_connection_failure), getString(R.string.sugar_bluetooth_disconnect));
                break;
            case 1:
                FrameworkLog.logDebug(TAG, ">>>#audio_state-->AUDIO_STATE_INSERT_IN");
                updateInsertState(true);
                break;
            case 2:
                FrameworkLog.logDebug(TAG, ">>>#audio_state-->AUDIO_STATE_INSERT_OUT");
                // The dialog appears only on a change into state 2. Because lastAudioState starts
                // at 2, a first report of 2 just shows the unplugged layout, and repeated reports
                // of 2 do not reopen it.
                if (lastAudioState != measureActivity.audioState)
                {
                    showConnectError(getString(R.string.bluetooth_connection_failure), getString(R.string.sugar_bluetooth_disconnect));
                }
                setConnectedState(false);
                updateInsertState(false);
                break;
            case 3:
                FrameworkLog.logDebug(TAG, ">>>#audio_state-->AUDIO_STATE_CONNECTING");
                statusText.setText(R.string.measure_connect_open_device_in);
                if (CloudApplication.isSdkAtLeast(13))
                {
                    openDeviceLayout.setAlpha(1.0f);
                }
                // Timers are stopped and nulled first, so startRetryTimer builds a fresh Timer. A
                // cancelled java.util.Timer cannot schedule again.
                stopAllTimers();
                startRetryTimer();
                break;
            case 4:
                FrameworkLog.logDebug(TAG, ">>>#audio_state-->AUDIO_STATE_CONNECT_SUCCESS");
                // On success all animations stop before the connected layout and the enabled start
                // button are shown.
                stopAllTimers();
                setConnectedState(true);
                break;
            default:
                break;
        }
        // This is recorded after every branch, including default, so the next call can tell a
        // change into state 2 from a repeat.
        lastAudioState = measureActivity.audioState;
    }

    /**
     * Switches between the unplugged and plugged-in layouts; plugging in also shows both status
     * texts and plays the open-device fade once.
     */
    private void updateInsertState(boolean isInsert)
    {
        if (!isInsert)
        {
            statusText.setText(R.string.measure_wait_insert_in);
            insertInLayout.setVisibility(View.GONE);
            insertOutLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            subStatusText.setVisibility(View.INVISIBLE);
        }
        else
        {
            statusText.setText(R.string.measure_connect_open_device_et);
            insertOutLayout.setVisibility(View.GONE);
            insertInLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            subStatusText.setVisibility(View.VISIBLE);
            showOpenDeviceAnimation(openDeviceLayout);
        }
    }

    /**
     * Shows or hides both user-guide icons together; INVISIBLE keeps their space in the layout.
     */
    private void setGuideVisible(boolean visible)
    {
        if (visible)
        {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The connected layout, an enabled start button and hidden guides go together, and the other
     * case reverses all three; the start click still checks audioState for itself.
     */
    private void setConnectedState(boolean success)
    {
        if (success)
        {
            connectSuccessLayout.setVisibility(View.VISIBLE);
            connectionInLayout.setVisibility(View.GONE);
            startButton.setEnabled(true);
            setGuideVisible(false);
        }
        else
        {
            connectSuccessLayout.setVisibility(View.GONE);
            connectionInLayout.setVisibility(View.VISIBLE);
            startButton.setEnabled(false);
            setGuideVisible(true);
        }
    }

    @Override
    public void onStart()
    {
        // The wake lock is held from here until onStop; the layout follows the current headset
        // state before onVisible rebuilds the action bar.
        WakeLockHelper.acquireWakeLock();
        boolean isInsert = measureActivity.isHeadsetInserted();
        updateInsertState(isInsert);

        onVisible();
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // This releases the wake lock taken in onStart.
        WakeLockHelper.releaseWakeLock();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Every view the other methods use is looked up here, so each id must exist in
        // fragment_temperature_connect; statusText starts hidden until a plug-in shows it.
        rootView = inflater.inflate(R.layout.fragment_temperature_connect, container, false);
        insertOutLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_insert_out);
        insertInLayout = (FrameLayout) rootView.findViewById(R.id.framelayout_insert_in);
        handImage = (ImageView) rootView.findViewById(R.id.device_oximeter_hand);
        connectFlagImage = (ImageView) rootView.findViewById(R.id.audio_connect_flag_iv);
        statusText = (TextView) rootView.findViewById(R.id.audio_connect_textTV);
        subStatusText = (TextView) rootView.findViewById(R.id.audio_connect_textUnderTV);
        versionText = (TextView) rootView.findViewById(R.id.constans_version);
        versionText.setText(Constants.V_BLOODEARTEMP);
        rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);
        connectSuccessLayout = (LinearLayout) rootView.findViewById(R.id.audio_connect_success_ll);
        connectionInLayout = (LinearLayout) rootView.findViewById(R.id.audio_connection_in_ll);
        startButton = (Button) rootView.findViewById(R.id.audio_connect_startBtn);
        openDeviceLayout = (FrameLayout) rootView.findViewById(R.id.audio_open_device_fl);
        statusText.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // This runs after onCreateView, so the views exist; a dialog left from an earlier view is
        // dismissed before the current state is applied.
        super.onActivityCreated(savedInstanceState);
        startButton.setOnClickListener(this);
        if (dialog != null)
        {
            dialog.dismiss();
        }
        applyAudioState();
    }

    private void applyAudioState()
    {
        // States 0 and -1 start the plug-in and power-on animations. All other states go through
        // handleAudioState.
        if (measureActivity.audioState == 0)
        {
            startConnectFlash();
            startPulse();
        }
        else if (measureActivity.audioState == -1)
        {
            updateInsertState(measureActivity.isHeadsetInserted());
            startConnectFlash();
            startPulse();
        }
        else
        {
            handleAudioState();
        }
    }

    /**
     * Makes the open-device layout visible and replays its alpha animation; both callers pass
     * openDeviceLayout as v, on plug-in and on every pulse tick.
     */
    private void showOpenDeviceAnimation(View v)
    {
        openDeviceLayout.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(measureActivity, R.anim.anim_open_device_alpha));
    }

    /**
     * 开始插入耳机动画
     */
    private void startConnectFlash()
    {
        // The timer and task are created only when null and then reused; the task posts
        // connectFlashState at once and then every 1600 ms.
        if (connectFlashTimer == null)
        {
            connectFlashTimer = new Timer();
        }
        if (connectFlashTask == null)
        {
            connectFlashTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = connectFlashState;
                    handler.sendMessage(msg);
                    // After the first tick posts 3, the state becomes -1, which handler ignores,
                    // so the hand slide plays once until onConfirm sets it back to 3.
                    if (connectFlashState == 3)
                    {
                        connectFlashState = -1;
                    }
                }
            };
        }
        connectFlashTimer.schedule(connectFlashTask, 0, 1600);
    }

    /**
     * 开始开机动画
     */
    private void startPulse()
    {
        if (pulseTimer == null)
        {
            pulseTimer = new Timer();
        }
        if (pulseTask == null)
        {
            pulseTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = pulseState;
                    handler.sendMessage(msg);
                }
            };
        }
        // The first tick waits 1600 ms, one connect-flash period, then repeats every 800 ms;
        // pulseState stays 5, so each tick replays the open-device fade.
        pulseTimer.schedule(pulseTask, 1600, 800);
    }

    /**
     * 开始计时
     */
    private void startRetryTimer()
    {
        if (retryTimer == null)
        {
            retryTimer = new Timer();
        }
        if (retryTask == null)
        {
            retryTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = retryState;
                    handler.sendMessage(msg);
                    // The task posts the current value and then advances it, wrapping after 2, so
                    // the posted sequence is 0, 1, 2, 0, 1, 2 and so on, starting at once and
                    // moving one step every 15 seconds.
                    if (retryState == 2)
                    {
                        retryState = -1;
                    }
                    retryState += 1;
                }
            };
        }
        retryTimer.schedule(retryTask, 0, 15000);
    }

    /**
     * Cancels and nulls every timer and task so that the start methods build new ones; each step
     * checks for null, so a call with nothing running does nothing.
     */
    private void stopAllTimers()
    {
        if (retryTimer != null)
        {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (retryTask != null)
        {
            retryTask.cancel();
            retryTask = null;
        }
        if (connectFlashTimer != null)
        {
            connectFlashTimer.cancel();
            connectFlashTimer = null;
        }
        if (connectFlashTask != null)
        {
            connectFlashTask.cancel();
            connectFlashTask = null;
        }
        if (pulseTimer != null)
        {
            pulseTimer.cancel();
            pulseTimer = null;
        }
        if (pulseTask != null)
        {
            pulseTask.cancel();
            pulseTask = null;
        }
    }

    @Override
    protected void onVisible()
    {
        // Rebuilds the custom action bar: the title is the measured account's display name, the
        // left button exits and the right button opens manual input.
        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customActionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
        LinearLayout ll = (LinearLayout) customActionBarView.findViewById(com.sellarel.mchat.R.id.ll_action_title);
        TextView actionbar_title = (TextView) customActionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        actionbar_title.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
        actionbar_title.setText(measureActivity.getMeasureAccount().getDisplayName());

        ImageView mUserIndicator = (ImageView) customActionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
        // The switch-user icon and the title click are set only when the proxy extra
        // key_is_self_enter is true, read with true as the fallback argument.
        if (measureActivity.getMeasureProxy().getExtra("key_is_self_enter", true))
        {
            mUserIndicator.setImageResource(R.drawable.guideview_ic_cutoveruser);
            ll.setOnClickListener(this);
        }
        RelativeLayout actionbar_left = (RelativeLayout) customActionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionbar_left.setOnClickListener(this);
        ((ImageView) customActionBarView.findViewById(R.id.actionbar_left_img)).setImageResource(R.drawable.personalinformationview_ic_cancel);
        TextView actionbar_right_text = (TextView) customActionBarView.findViewById(R.id.actionbar_right_text);
        actionbar_right_text.setText(getResources().getString(R.string.input_title));
        RelativeLayout actionbar_right = (RelativeLayout) customActionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionbar_right.setOnClickListener(this);
        actionBar.setCustomView(customActionBarView, layoutParams);
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // When the custom view sits inside a Toolbar, its content insets are set to zero so the
        // custom bar spans the full width.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
        {
            ((Toolbar) (actionBar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Timers and dialog go with the view.
        stopAllTimers();
        if (dialog != null)
        {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    private void showErrorDialog(String content, String Hint)
    {
        // The dialog is built only once, so later calls with other texts keep the first content
        // and hint. Confirm resets the three animation counters and redraws the plug state; cancel
        // ends the measurement activity.
        if (dialog == null)
        {

            ConfirmDialog.ConfirmDialogListener linstener = new ConfirmDialog.ConfirmDialogListener()
            {

                @Override
                public void onConfirm()
                {
                    dialog.dismiss();
                    openDeviceLayout.setVisibility(View.GONE);
                    retryState = 0;
                    connectFlashState = 3;
                    pulseState = 5;
                    // The headset check is skipped when the fragment is no longer attached to an
                    // activity.
                    if (getActivity() != null)
                    {
                        updateInsertState(measureActivity.isHeadsetInserted());
                    }
                    statusText.setText(R.string.measure_connect_open_device_et);
                }

                @Override
                public void onCancel()
                {
                    dialog.dismiss();
                    measureActivity.finish();
                }
            };
            dialog = new ConfirmDialog(measureActivity, 1, linstener, content, Hint,
                    getString(R.string.reconnect), getString(R.string.action_exitmeasure)).create();
        }
    }

    /**
     * 显示连接错误，包括连接失败和耳机取出
     */
    private void showConnectError(String content, String Hint)
    {
        // Timers stop before the finishing check, so they stop even when no dialog is shown.
        stopAllTimers();
        if (measureActivity.isFinishing())
        {
            return;
        }
        if (dialog == null)
        {
            showErrorDialog(content, Hint);
        }
        // show is called whether the dialog was just built or was kept from before.
        dialog.show();

    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                // These flags are written before showInputFragment so that the input screen reads them.
                measureActivity.getMeasureProxy().putExtra("key_measure_entry_to_result_detail", false);
                measureActivity.getMeasureProxy().putExtra("key_neither_two_entry_nor_single_entry", true);
                measureActivity.getMeasureProxy().putExtra("need_to_record", true);
                measureActivity.showInputFragment(null);
                break;
            case R.id.audio_connect_startBtn:
                // Start acts only in state 4, moving to the measure fragment; in any other state
                // the tap is ignored.
                if (measureActivity.audioState == 4)
                {
                    measureActivity.showMeasureFragment(null);
                }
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
            default:
                break;
        }
    }

    /**
     * Shared by showErrorDialog, showConnectError, onActivityCreated and onDestroyView; it is
     * created on first need and kept for reuse after dismiss.
     */
    private Dialog dialog;

    @Override
    public void handleDeviceMessage(Message msg)
    {
        // The message content is only logged; the reaction depends solely on
        // measureActivity.audioState.
        FrameworkLog.logDebug(TAG, ">>>#handleMessage-->what" + msg.what + "--" + msg.arg1 + "--" + msg.arg2 + "---" + ((String) msg.obj));
        handleAudioState();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; the timer tasks send here so view changes run off the timer threads.
     * what 0 to 2 set the connection images, 3 slides the hand, 5 plays the open-device fade, and
     * -1 or any other value does nothing.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);

            switch (msg.what)
            {
                case 0:
                    connectFlagImage.setImageResource(R.drawable.guideview_connection_01);
                    break;
                case 1:
                    connectFlagImage.setImageResource(R.drawable.guideview_connection_02);
                    break;
                case 2:
                    connectFlagImage.setImageResource(R.drawable.guideview_connection_03);
                    break;
                case 3:
                    ViewAnimator.slideLeftBy(handImage, handImage.getLeft());
                    break;
                case 5:
                    showOpenDeviceAnimation(openDeviceLayout);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void handleBack()
    {
        // The host activity finishes first, then a BridgeResultEvent is posted on the default
        // EventBus.
        measureActivity.finish();
        EventBus.getDefault().post(new BridgeResultEvent(10003));
    }

}
