/*
 * Drives the connection and preparation steps of an ECG measurement before the activity switches
 * to the measuring screen. A static step counter, connectState, is advanced by the measure button
 * and by device messages in handleDeviceMessage, and updateStateUi redraws the screen for the
 * current step. Step 0 waits for the device, step 1 asks for electrodes to be attached, step 2
 * asks for the carrier to be worn, and step 3 enters measuring. Bluetooth status from
 * MeasureActivity becomes toasts, a device selection dialog, or reconnect/exit error dialogs, and
 * any connection error drops the step back to 0. On the last step the contact's profile is packed
 * into EcgPacketBuilder and a user agreement dialog is shown; agreeing starts measurement on the
 * shared EcgMeasureController.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgPacketBuilder;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.SampleDialog;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;

/**
 * 心电连接Fragment
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class ElectroCardioGramConnectFragment extends BaseEcgFragment implements View.OnClickListener {

  /**
   * Tag shared by showSampleDialog and removeDialogFragment, so the static remover can find the
   * agreement dialog without holding a reference to it.
   */
  private static String dialogTag = "dialog";

  /**
   * Current step, static and therefore shared by every instance of this fragment. It is reset to 0
   * on attach and detach, copied into the arguments bundle in onDestroyView, and read back from
   * there in onCreateView.
   */
  private static int connectState = 0;

  private TextView measureText;
  private TextView settingText;
  private TextView debugText;
  private TextView teachText;
  private TextView lowPowerText;
  private RelativeLayout actionbarRight;
  private Button measureButton;
  private ImageView measureImage;
  private ViewFlipper connectFlipper;
  private LinearLayout connImageLayout;
  private CheckBox shareCheck;
  private CheckBox explanationCheck;

  private View rootView;

  /**
   * Set in onAttach and cleared in onDetach. showConnectError is the only method here that checks
   * it for null, so the other methods assume the fragment is attached.
   */
  private MeasureActivity measureActivity;

  private Account account;

  /**
   * Shared singleton packet. syncUserInfo fills its deviceId and headerB to headerD fields, and
   * the pacemaker checkbox fills reserved2; the packet is then handed to the controller as its
   * data source.
   */
  private EcgPacketBuilder ecgParams;

  /** 引导Handler,用于ImageView多帧动画 */
  private Handler guideHandler = new Handler() {
    // Each message shows the current guide frame and schedules the next one 800 ms later, so a
    // single message keeps the loop running until guideRunning turns false. The index wraps with
    // the frame count: with 7 frames, after index 6 it returns to 0.
    @Override
    public void handleMessage(Message msg) {
      if (guideRunning) {
        measureImage.setImageBitmap(guideBitmaps[guideIndex]);
        guideIndex = (guideIndex + 1) % guideImageIds.length;
        guideHandler.sendEmptyMessageDelayed(0, 800);
      }
      super.handleMessage(msg);
    }
  };
  /** 引导动画的状态 */
  private boolean guideRunning;
  /** 动画当前帧 */
  private int guideIndex;
  private int guideDelayMs = 3000;

  /** 连接设备对话框 */
  private Dialog deviceDialog = null;
  /** 设备列表 */
  private ListView deviceList = null;
  /** 已找到的设备 */
  private String[] deviceNames = null;
  /** 已进入测量,不再重复跳转 */
  private boolean measuring = false;
  /** dialog 的定制布局 */
  private View dialogListView;
  private LayoutInflater layoutInflater;
  /** 连接设备对话Adapter */
  private ShowDeviceAdapter deviceAdapter;

  // 引导界面资源
  private int[] guideImageIds = { R.drawable.ecg_guide1, R.drawable.ecg_guide2, R.drawable.ecg_guide3, R.drawable.ecg_guide4,
                                 R.drawable.ecg_guide5, R.drawable.ecg_guide6, R.drawable.ecg_guide7, };
  // 贴附界面资源文件
  private int[] connectionImageIds = { R.drawable.guideview_connection_01, R.drawable.guideview_connection_02,
                                      R.drawable.guideview_connection_03 };
  /**
   * Decoded once per view in loadGuideBitmaps, one per entry of guideImageIds, and recycled in
   * onDestroyView.
   */
  private Bitmap[] guideBitmaps;
  /**
   * Set as soon as a connection error is reported and cleared only when the user picks reconnect,
   * so repeated status callbacks do not stack error dialogs.
   */
  private boolean connectErrorShown;
  /**
   * Holds whichever confirm dialog was created last: a connection error, not-supported or
   * monitor-failure dialog. Each dialog's listener dismisses it through this field.
   */
  private Dialog errorDialog;

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The host must be a MeasureActivity; any other activity fails this cast.
    measureActivity = (MeasureActivity) activity;
    account = AccountProxy.getInstance().getCurrentAccount();
    connectState = 0;
  }

  @Override
  public void onDetach() {
    measureActivity = null;
    connectState = 0;

    super.onDetach();
  }

  private void loadGuideBitmaps() {
    // Needs measureActivity, so it can only run after onAttach. onCreateView calls it before
    // updateStateUi can start the frame loop that reads these bitmaps.
    guideBitmaps = new Bitmap[guideImageIds.length];
    for (int i = 0; i < guideImageIds.length; i++) {
      guideBitmaps[i] = BitmapHelper.loadBitmap(measureActivity, guideImageIds[i]);
    }
  }

  private void recycleGuideBitmaps() {
    // Expects loadGuideBitmaps to have filled every slot. onDestroyView calls this only after
    // stopping the handler, so no queued frame draws a recycled bitmap.
    for (int i = 0; i < guideImageIds.length; i++) {
      guideBitmaps[i].recycle();
    }
  }

  @Override
  protected void setupActionBar() {
    // Replaces the support action bar with a custom view. The left button closes the activity
    // through handleBack, the title shows the contact's display name (empty when null), and the
    // right settings button starts hidden.
    ActionBar actionBar = measureActivity.getSupportActionBar();
    ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                                                                                  ActionBar.LayoutParams.MATCH_PARENT,
                                                                                  Gravity.CENTER);
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
    ImageView icon = (ImageView) v.findViewById(com.sellarel.mchat.R.id.actionbar_iv);

    TextView textTitle = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
    String title = measureActivity.getContactPerson().getDisplayName();
    textTitle.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
    if (title == null) {
      title = "";
    }
    textTitle.setText(title);

    RelativeLayout actionbarleft = (RelativeLayout) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
    actionbarleft.setOnClickListener(this);
    ImageView iv11 = (ImageView) v.findViewById(R.id.actionbar_left_img);
    iv11.setImageResource(R.drawable.personalinformationview_ic_cancel);
    ImageView iv = (ImageView) v.findViewById(com.sellarel.subscribe.R.id.actionbar_right_img);
    iv.setImageResource(R.drawable.setting_view_navibar_ic_setting_highlight);
    LinearLayout actionbarTitle = (LinearLayout) v.findViewById(com.sellarel.mchat.R.id.ll_action_title);
    actionbarTitle.setOnClickListener(this);

    actionbarRight = (RelativeLayout) v.findViewById(com.sellarel.mchat.R.id.actionbar_right);
    actionbarRight.setVisibility(View.GONE);
    actionbarRight.setOnClickListener(this);

    actionBar.setCustomView(v, lp);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setDisplayShowCustomEnabled(true);

    // Zeroing the Toolbar content insets lets the MATCH_PARENT custom view span the full bar
    // width. The parent exists only once the custom view has been attached to the Toolbar.
    if ((actionBar.getCustomView() != null) && (actionBar.getCustomView().getParent() != null)) {
      Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
      parent.setContentInsetsAbsolute(0, 0);
    }

  }

  @Override
  public void onDestroyView() {
    // Storing the step in the arguments lets a view that is later recreated resume at the same
    // step, since onCreateView reads it back from there.
    Bundle bundle = getArguments();
    if (bundle != null) {
      bundle.putInt("connect_state", connectState);
    }
    // The cleanup runs once per view because measureImage is nulled afterwards. The handler is
    // stopped and guideRunning cleared before recycling, so no pending frame message draws a
    // recycled bitmap.
    if (measureImage != null) {
      guideHandler.removeCallbacks(null);
      guideHandler.removeMessages(0);
      guideRunning = false;
      measureImage.setImageDrawable(null);
      measureImage.clearAnimation();
      measureImage = null;
      recycleGuideBitmaps();
    }
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Also saved into the instance state, although onCreateView restores the step only from the
    // arguments.
    outState.putInt("connect_state", connectState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    recordController.bindProxyPerson(measureActivity.getContactPerson());
    // the controller listens to the recorder the activity connects
    controller.open(null);
    ecgParams = EcgPacketBuilder.getInstance();

    System.out.println("<<>>#onCreateView");

    // Without arguments the step keeps the 0 set in onAttach.
    Bundle bundle = getArguments();
    if (bundle != null) {
      connectState = bundle.getInt("connect_state");
    }

    setupActionBar();
    // Bitmaps must be loaded before updateStateUi below, because step 0 starts the frame loop that
    // reads them.
    loadGuideBitmaps();
    rootView = inflater.inflate(R.layout.fragment_ecg_connect, container, false);
    measureText = (TextView) rootView.findViewById(R.id.text_measure);
    measureImage = (ImageView) rootView.findViewById(R.id.img_measure);
    measureButton = (Button) rootView.findViewById(R.id.btn_measure);
    shareCheck = (CheckBox) rootView.findViewById(R.id.check_share);
    settingText = (TextView) rootView.findViewById(R.id.text_set);
    connectFlipper = (ViewFlipper) rootView.findViewById(R.id.pressure_connect_flag_iv);
    explanationCheck = (CheckBox) rootView.findViewById(R.id.text_explanationset);
    debugText = (TextView) rootView.findViewById(R.id.text_debug);
    connImageLayout = (LinearLayout) rootView.findViewById(R.id.ll_conn_img);
    teachText = (TextView) rootView.findViewById(R.id.tv_teach);
    lowPowerText = (TextView) rootView.findViewById(R.id.tv_low_power);
    shareCheck.setVisibility(View.GONE);
    // Set before bindListeners attaches the change listener, so this initial setChecked does not
    // trigger a profile update.
    explanationCheck.setChecked(account.isPacemaker());

    // Order matters here. handleDeviceStatus may report an error, which resets the step to 0 and
    // redraws; updateStateUi then settles the step from the controller state; applyAgeSettings
    // picks the filter mode last.
    bindListeners();
    applyElectrodeSettings();
    setGuideVisible(false);
    handleDeviceStatus();
    updateStateUi();
    applyAgeSettings();

    return rootView;
  }

  private void bindListeners() {
    measureButton.setOnClickListener(this);
    settingText.setOnClickListener(this);
    teachText.setOnClickListener(this);
    // reserved2 carries the pacemaker flag as 1 or 0. It is set here once and again on every
    // checkbox change, and each change also saves the account profile through TaskLauncher.
    ecgParams.reserved2 = (account.isPacemaker() ? (byte) 0x01 : (byte) 0x00);
    explanationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        account.setPacemaker(isChecked);
        ecgParams.reserved2 = (account.isPacemaker() ? (byte) 0x01 : (byte) 0x00);
        TaskLauncher.startProfileUpdate(measureActivity, account, null);
      }
    });
  }

  private void applyElectrodeSettings() {
    // The local is reused: first the pole type value goes to the static setChannel, then the
    // channel type value goes to setDisplayMode.
    int deviceType = ElectroCardioGramModule.getElectricPoleTeye();
    EcgMeasureController.setChannel(deviceType);
    deviceType = ElectroCardioGramModule.getChannelType();
    EcgMeasureController.getInstance().setDisplayMode(deviceType);
  }

  private void applyAgeSettings() {
    // Filter mode follows age: no contact or an adult gives mode 1, ages 1 to 14 give mode 2, and
    // under 1 gives mode 3. A missing age counts as 25. For example, age null gives 1, age 0 gives
    // 3, age 14 gives 2 and age 15 gives 1.
    ContactPerson user = measureActivity.getContactPerson();
    if (user == null) {
      EcgMeasureController.getInstance().setFilterMode(1);
    } else {
      int age = 25;
      if (user.getAge() != null) {
        age = user.getAge();
      }
      if (age < 1) {
        // 婴儿
        EcgMeasureController.getInstance().setFilterMode(3);
      } else if (age <= 14) {
        // 少儿
        EcgMeasureController.getInstance().setFilterMode(2);
      } else {
        // 成人
        EcgMeasureController.getInstance().setFilterMode(1);
      }

    }
  }

  /**
   * Both branches hide the right action-bar button. True hides the pacemaker checkbox and tutorial
   * link and enables the measure button; false shows them and leaves the button as it is.
   */
  private void setGuideVisible(boolean visible) {

    if (visible) {
      actionbarRight.setVisibility(View.GONE);
      explanationCheck.setVisibility(View.GONE);
      teachText.setVisibility(View.GONE);
      measureButton.setEnabled(true);
    } else {
      actionbarRight.setVisibility(View.GONE);
      explanationCheck.setVisibility(View.VISIBLE);
      teachText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Fills the flipper with one ImageView per connection frame and cycles them every 500 ms. Step
    // 1 in updateStateUi stops the flipping.
    for (int i = 0; i < connectionImageIds.length; i++) {
      ImageView imageView = createGuideImage(connectionImageIds[i]);
      connectFlipper.addView(imageView);
    }
    connectFlipper.setFlipInterval(500);
    connectFlipper.startFlipping();
  }

  private ImageView createGuideImage(int resourceId) {
    ImageView imageView = new ImageView(getActivity());
    imageView.setBackgroundResource(resourceId);
    return imageView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs after onCreateView, so it can override what updateStateUi set. When bluetoothState is
    // 2, the checkbox and tutorial link are hidden and the measure button is enabled even on step
    // 0.
    setGuideVisible(measureActivity.bluetoothState == 2);
  }

  private void updateStateUi() {
    // 按控制器状态修正连接步骤: 4 已连接, 3 进入测量
    if (EcgMeasureController.getInstance().getStateCode() == 4) {
      // Controller state 4 raises the step to at least 1 without lowering a later one: step 0
      // becomes 1, but step 2 stays 2. State 3 always forces step 3.
      if (connectState < 1) {
        connectState = 1;
      }
    } else if (EcgMeasureController.getInstance().getStateCode() == 3) {
      connectState = 3;
    }
    switch (connectState) {
    case 0:
      // Restarts the guide loop from the current frame. A queued message is removed first so only
      // one loop runs, and the measure button stays disabled on this step.
      guideRunning = true;
      guideHandler.removeMessages(0);
      guideHandler.sendEmptyMessage(0);
      measureButton.setText("开始");
      setGuideVisible(false);
      connImageLayout.setVisibility(View.VISIBLE);
      measureButton.setEnabled(false);
      shareCheck.setVisibility(View.GONE);
      settingText.setText("");
      explanationCheck.setVisibility(View.GONE);
      teachText.setVisibility(View.GONE);
      measureText.setText("(请打开设备开关)");
      actionbarRight.setVisibility(View.GONE);
      lowPowerText.setVisibility(View.GONE);
      break;

    case 1:
      dismissDeviceList();
      guideRunning = false;
      measureImage.setImageResource(R.drawable.ecg_location_description);
      measureText.setText("如图所示在身上贴好电极片");
      measureButton.setText("下一步");
      explanationCheck.setVisibility(View.VISIBLE);
      teachText.setVisibility(View.VISIBLE);
      measureButton.setEnabled(true);
      connectFlipper.stopFlipping();//停止连接动画
      actionbarRight.setVisibility(View.GONE);
      explanationCheck.setText("已安装了心脏起搏器");
      teachText.getPaint().setFlags(teachText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);//看教程下划线
      connImageLayout.setVisibility(View.GONE);
      // The low-power notice shows only for a battery reading strictly between 0 and 90. For
      // example, 50 shows it, while 0 and 90 hide it.
      int battery = EcgMeasureController.getInstance().getBattery();
      if (battery > 0 && battery < 90) {
        lowPowerText.setVisibility(View.VISIBLE);
        
      }else{
        lowPowerText.setVisibility(View.GONE);
      }
      break;

    case 2:
      dismissDeviceList();
      connImageLayout.setVisibility(View.GONE);
      shareCheck.setVisibility(View.GONE);
      settingText.setVisibility(View.GONE);
      teachText.setVisibility(View.GONE);
      guideRunning = false;
      measureImage.setImageResource(R.drawable.ecg_wear_start);
      explanationCheck.setVisibility(View.GONE);
      measureText.setText("如图佩戴载具,\n将对应电极扣在电极片上");
      actionbarRight.setVisibility(View.GONE);
      this.measureButton.setEnabled(true);
      this.measureButton.setText("开始");
      lowPowerText.setVisibility(View.GONE);
      break;

    case 3:
      lowPowerText.setVisibility(View.GONE);
      // The measuring flag makes the switch to the measuring fragment happen once per fragment
      // instance, even if step 3 is redrawn. The listener is removed before navigating, so this
      // fragment stops receiving device messages.
      if (measuring) {
        return;
      }
      measuring = true;
      controller.removeListener(this);
      logEvent("toEcgMeasure");
      measureActivity.showMeasureFragment(null);
      account.startMonitor(6);
      TaskLauncher.startProfileUpdate(measureActivity, account, null);
      break;
    }
  }

  private void logEvent(String msg) {
    System.out.println("<<>>#" + msg);
  }

  private void showUserAgreement() {
    // Shows the agreement dialog through showSampleDialog. Both buttons close it with
    // removeDialogFragment, and only Agree, while the controller reports state 4, starts a
    // measurement.
    View view = LayoutInflater.from(measureActivity).inflate(R.layout.dialog_user_agreement, null);
    showSampleDialog(view,
                     R.animator.fragment_top_enter,
                     R.animator.fragment_top_exit,
                     R.animator.fragment_pop_top_enter,
                     R.animator.fragment_pop_top_exit,
                     Gravity.CENTER);
    Button btnReject = (Button) view.findViewById(R.id.left_btn);
    Button btnAgree = (Button) view.findViewById(R.id.right_btn);
    btnReject.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        removeDialogFragment(getActivity());

      }
    });
    btnAgree.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        removeDialogFragment(getActivity());

        if (controller.getStateCode() == 4) {

          CloudApplication application = CloudApplication.getInstance();
          MeasureActivity context = ElectroCardioGramConnectFragment.this.measureActivity;
          SharedPreferences mPreferences = application.getSharedPreferences("EcgMeasureConfigure",
                                                                            Context.MODE_PRIVATE);

          // Saved settings map to controller values; missing keys default to 0. For example,
          // tvElectrode 0 gives channel 3 and tvAisle 0 gives display mode 1. A nonzero
          // startMeasure result opens the monitor-failure dialog; step 3 itself is reached through
          // handleDeviceMessage, not here.
          int tvElectrode = mPreferences.getInt("tvElectrode", 0);
          int tvAisle = mPreferences.getInt("tvAisle", 0);

          EcgMeasureController sController = EcgMeasureController.getInstance();

          sController.setChannel(3 - tvElectrode);
          sController.setDisplayMode(tvAisle + 1);
          int value = sController.startMeasure();
          if (value != 0) {
            showMonitorFailed(value);
          }

        }
      }
    });
  }

  private void syncUserInfo() {
    // Copies the contact into the packet: the name goes into deviceId ("unknown" when missing),
    // and age, height and weight, narrowed to bytes, go into headerB to headerD. Without a contact
    // these are all zero. Height and weight are parsed from strings, so a non-numeric value throws
    // NumberFormatException; a weight of "70.6" becomes 70.
    EcgPacketBuilder ecgParams = this.ecgParams;
    ContactPerson user = measureActivity.getContactPerson();
    String nickname = null;
    int age = 0;
    Float height = 0.0f;
    Float weight = 0.0f;
    if (user == null) {
      nickname = "unknown";
      ecgParams.deviceId = nickname;
      ecgParams.headerB = 0;
      ecgParams.headerC = 0;
      ecgParams.headerD = 0;
    } else {
      nickname = user.getDisplayName();
      if (nickname == null) {
        nickname = "unknown";
      }
      if (user.getAge() != null) {
        age = user.getAge();
      }
      if (user.getHeight() != null) {
        height = Float.parseFloat(user.getHeight());
      }
      if (user.getWeight() != null) {
        weight = Float.parseFloat(user.getWeight());
      }
      ecgParams.deviceId = nickname;
      ecgParams.headerB = (byte) age;
      ecgParams.headerC = height.byteValue();
      ecgParams.headerD = weight.byteValue();
    }
    // 给携带数据
    controller.setDataSource(ecgParams);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.actionbar_left:
      handleBack();
      break;
    case R.id.actionbar_right:
      measureActivity.switchFragment(this, new EcgDetectFragment());
      break;

    case R.id.btn_measure:
      // The measure button walks the steps from 0 to 1 and from 1 to 2. On step 2 it fills the
      // packet and asks for agreement instead of advancing.
      if (connectState <= 1) {
        connectState++;
        updateStateUi();
      } else {
        syncUserInfo();
        showUserAgreement();
      }
      break;
    case R.id.tv_teach:
      new ExplanationsetDialog(getActivity()).show();
      break;
    }
  }

  @Override
  public void handleDeviceMessage(Message msg) {
    super.handleDeviceMessage(msg);
    // Messages are ignored while the fragment is hidden or detached, so no dialog or view update
    // is attempted then.
    if (!isVisible() || isDetached()) {
      return;
    }
    System.out.println("<<>># what = " + msg.what + ",arg1 = " + msg.arg1 + ",arg2 = " + msg.arg2 + ",obj = " + msg.obj);
    switch (msg.what) {
    case 512:
      // 连接状态变化
      switch (msg.arg1) {
      // arg1 3 jumps to the measuring step and arg1 4 to the electrode step, even from a later
      // step. Any other value re-reads bluetoothState from the activity.
      case 3:
        connectState = 3;
        updateStateUi();
        break;
      case 4:
        connectState = 1;
        updateStateUi();
        break;
      default:
        handleDeviceStatus();
        break;
      }
      break;
    // Messages 256, 257 and 258 show, refresh and dismiss the device selection dialog.
    case 256:
      showDeviceList();
      break;
    case 257:
      refreshDeviceList();
      break;
    case 258:
      dismissDeviceList();
      break;

    case 514:
      // The reason is the high word of arg1. Reason -1 shows the raw payload bytes as text in the
      // debug view, but only in verbose mode. Reason 54 redraws the current step. Reasons 40 to 42
      // open the device error dialog with a fixed message, which also resets the step to 0.
      int reason = EcgMeasureController.getHighWord(msg.arg1);
      switch (reason) {
      case -1:
        if (FrameworkFlags.verboseMode) {
          byte[] byteArray = (byte[]) msg.obj;
          String string = new String(byteArray);
          debugText.setText(string);
        }
        break;
      case 54:
        updateStateUi();
        break;
      case 40:
        showConnectError("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
        break;
      case 41:
        showConnectError("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
        break;
      case 42:
        showConnectError("心电仪错误", "心电仪无响应，请尝试重启心电仪");
        break;
      }
      break;
    }
  }

  /**
   * 结束所在的Activity
   */
  @Override
  public void handleBack() {
    measureActivity.finish();
  }

  @SuppressLint("NewApi")
  @TargetApi(11)
  private SampleDialog showSampleDialog(View view, int enter, int exit, int popEnter, int popExit, int gravity) {
    // The view's context must be a FragmentActivity. The dialog goes through the framework
    // fragment manager, not the support one, and is shown with the given animations under
    // dialogTag so removeDialogFragment can find it.
    Context context = view.getContext();
    SampleDialog dialog = SampleDialog.newInstance(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog, gravity);
    dialog.setContent(view);
    FragmentTransaction transaction = ((FragmentActivity) context).getFragmentManager().beginTransaction();
    transaction.setCustomAnimations(enter, exit, popEnter, popExit);
    dialog.show(transaction, dialogTag);

    return dialog;
  }

  /**
   * The context must be a FragmentActivity; a failing cast or commit is only printed. The removal
   * is not added to the back stack.
   */
  public static void removeDialogFragment(Context context) {
    try {
      FragmentTransaction ft = ((FragmentActivity) context).getFragmentManager().beginTransaction();
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
      // Looks the dialog up by dialogTag; when none is present, the empty transaction is still
      // committed.
      android.app.Fragment previousFragment = ((Activity) context).getFragmentManager().findFragmentByTag(dialogTag);
      if (previousFragment != null) {
        ft.remove(previousFragment);
      }
      ft.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 展示连接设备Dialog
   */
  private void showDeviceList() {
    // Offered only while waiting for a device; from step 1 on the call does nothing. The first
    // call creates and shows the dialog, and later calls refresh the list and show the existing
    // dialog again.
    if (connectState >= 1) {
      return;
    }
    layoutInflater = (LayoutInflater) measureActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    dialogListView = layoutInflater.inflate(R.layout.dialog_list, null);
    deviceList = (ListView) dialogListView.findViewById(R.id.device_list);
    if (deviceDialog != null) {
      refreshDeviceList();
      deviceDialog.show();
    } else {
      deviceNames = measureActivity.getDeviceNames();
      deviceDialog = createDeviceDialog(deviceNames);
    }
  }

  /**
   * 刷新设备列表
   */
  private void refreshDeviceList() {
    // Needs the deviceAdapter made by createDeviceDialog. It replaces the adapter's entries with
    // the activity's current names rather than appending to them.
    deviceNames = measureActivity.getDeviceNames();
    deviceAdapter.devices.clear();
    deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
    deviceList.setAdapter(deviceAdapter);
    deviceAdapter.notifyDataSetChanged();
    deviceList.invalidate();
  }

  private void dismissDeviceList() {
    // The reference is cleared only when the dialog was showing, so the next showDeviceList then
    // builds a new dialog with a new adapter.
    if (deviceDialog != null && deviceDialog.isShowing()) {
      deviceDialog.dismiss();
      deviceDialog = null;
    }
  }

  public Dialog createDeviceDialog(String[] data) {
    // Builds and immediately shows the selection dialog, and the adapter is given the dialog.
    // Cancelling, including by touching outside, finishes the activity.
    deviceAdapter = new ShowDeviceAdapter(measureActivity);
    deviceAdapter.setDeviceName("mCloud-E");
    deviceAdapter.devices.addAll(Arrays.asList(data));
    deviceList.setAdapter(deviceAdapter);
    deviceAdapter.notifyDataSetChanged();
    AlertDialog dialog = new AlertDialog.Builder(measureActivity).setTitle(R.string.use_device_select).setView(dialogListView).create();
    deviceAdapter.setDialog(dialog);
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

  private void handleDeviceStatus() {
    // bluetoothState values not listed here, such as 0, leave the screen unchanged.
    switch (measureActivity.bluetoothState) {
    case -1:
      // 连接失败
      onDeviceConnectError();
      break;
    case 2:
      // 已连接
      onDeviceConnected();
      break;
    case 3:
      // 发现设备
      onDeviceFound();
      break;
    case 4:
      // 失去连接
      onDeviceDisconnected();
      break;
    case 5:
      // 暂无发现设备
      onDeviceNotFound();
      break;
    case 6:
      // 设备不支持
      showNotSupportedDialog();
      break;
    }
  }

  @SuppressLint("NewApi")
  private void onDeviceFound() {
    Toast.makeText(measureActivity, "Device Found...", Toast.LENGTH_SHORT).show();
  }

  private void onDeviceConnected() {
    Toast.makeText(measureActivity, "Device Connected...", Toast.LENGTH_SHORT).show();
    // A successful connection closes any showing error dialog and the device selection dialog.
    dismissErrorDialog();
    dismissDeviceList();
  }

  private void onDeviceConnectError() {
    Toast.makeText(measureActivity, "Device connect error...", Toast.LENGTH_SHORT).show();
    // Each failure shows a toast, but the error dialog opens only when none has been reported
    // since the last reconnect.
    if (!connectErrorShown) {
      showConnectError(getString(R.string.bluetooth_connection_failure), getString(R.string.bluetooth_connection_mistakes));
    }
  }

  private void onDeviceDisconnected() {
    Toast.makeText(measureActivity, "Device disconnected...", Toast.LENGTH_SHORT).show();
    // The disconnect error is skipped when bluetoothState is 0 or 3, or when an error has already
    // been reported.
    if (measureActivity.bluetoothState != 0 && measureActivity.bluetoothState != 3 && !connectErrorShown) {
      showConnectError(getString(R.string.bluetooth_connection_error), getString(R.string.bluetooth_disconnect));
    }
  }

  private void onDeviceNotFound() {
    Toast.makeText(measureActivity, "Device not found...", Toast.LENGTH_SHORT).show();
    if (!connectErrorShown) {
      showConnectError(getString(R.string.not_find_device), getString(R.string.bluetooth_no_fond_device));
    }
  }

  private void showErrorDialog(String title, String information) {
    // The dialog is built only when none exists; showConnectError clears the old one first, so each
    // error gets its own title and text.
    if (errorDialog == null) {
      ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm() {
          // Reconnect clears connectErrorShown so a later failure can be reported again, then asks
          // the activity to connect. The guide views are refreshed only if the fragment is still
          // attached.
          errorDialog.dismiss();
          connectErrorShown = false;
          measureActivity.connectDevice();
          if (getActivity() != null) {
            setGuideVisible(measureActivity.bluetoothState == 2);
          }
        }

        @Override
        public void onCancel() {
          errorDialog.dismiss();
          measureActivity.finish();
        }
      };
      errorDialog = new ConfirmDialog(measureActivity, 1, listener, title, information,
                                      getString(R.string.reconnect), getString(R.string.action_exitmeasure)).create();
    }
  }

  private void showConnectError(String title, String information) {
    // The flag is set before the activity check. An error reported while the activity is inactive
    // therefore still blocks later error dialogs until reconnect.
    connectErrorShown = true;
    if (measureActivity == null || !measureActivity.isActive) {
      return;
    }
    dismissErrorDialog();
    errorDialog = null;
    showErrorDialog(title, information);
    errorDialog.show();
    // A connection error sends the flow back to step 0, restarting the guide animation and
    // disabling the measure button, unless the controller state lifts the step again.
    connectState = 0;
    updateStateUi();
  }

  private void showNotSupportedDialog() {
    // Only confirm acts: it closes the dialog and finishes the activity. The dialog is created
    // with no cancel label.
    ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
      @Override
      public void onConfirm() {
        errorDialog.dismiss();
        measureActivity.finish();
      }

      @Override
      public void onCancel() {
      }
    };
    errorDialog = new ConfirmDialog(measureActivity, 0, listener, getString(R.string.device_not_support),
                                    getString(R.string.device_not_support_details), getString(R.string.public_submit),
                                    null).create();
    errorDialog.show();
  }

  private void showMonitorFailed(int value) {
    ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

      @Override
      public void onConfirm() {
        errorDialog.dismiss();
        measureActivity.finish();

      }

      @Override
      public void onCancel() {
      }
    };
    // Codes 248, 249 and 252 get a fixed summary; any other code shows the dialog with an empty
    // summary. Confirm finishes the activity.
    String summary = "";
    switch (value) {
    case 248:
      summary = "电量不足";
      break;
    case 249:
      summary = "SD卡剩余空间不足";
      break;
    case 252:
      summary = "请检查SD卡";
      break;

    default:
      break;
    }
    errorDialog = new ConfirmDialog(measureActivity, 0, listener, "监测失败", summary, getString(R.string.public_submit), null).create();
    errorDialog.show();
  }

  private void dismissErrorDialog() {
    if (errorDialog != null) {
      // The dialog is dismissed but the reference is kept.
      if (errorDialog.isShowing()) {
        errorDialog.dismiss();
      }
    }
  }

}
