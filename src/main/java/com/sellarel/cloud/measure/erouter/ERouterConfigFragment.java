/*
 * Runs the device setup wizard: it searches Wi-Fi for the data-transfer device, takes the home
 * network password, has the device configured, and then waits for it to appear over DLNA before
 * handing off to an ErouterUploadFragment. The handler is given to RouterConfigurator, and
 * handleDeviceMessage turns messages 1 to 5 into moves through ConfigState, each guarded by the
 * current stage and often by stepState. The fragment also posts three timers to itself: 1000 is
 * the 10 s scan timeout, 1001 the 60 s device timeout and 1002 the one-second tick of the
 * searching dots. The show methods all rewrite the same shared views, and several start by calling
 * another and then override part of it. onDestroyView cancels the timers, detaches from DLNA and
 * releases the configurator.
 */
package com.sellarel.cloud.measure.erouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.erouter.config.LocationUtils;
import com.sellarel.cloud.measure.erouter.config.RouterConfigurator;
import com.sellarel.cloud.measure.erouter.dlna.DlnaCallback;
import com.sellarel.cloud.measure.erouter.dlna.DlnaFile;
import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.MyHorizontalProgressBar;

import java.util.List;

public class ERouterConfigFragment extends MeasureBaseFragment implements View.OnClickListener, DlnaCallback {
    private BaseActivity activity;
    private Context context;
    private ImageView wifiSearchIcon;
    private TextView connectStatus;
    private TextView deviceStatus;
    private TextView networkName;
    private EditText passwordInput;
    private Button connectButton;
    private Button wifiSearchButton;
    private TextView searchingText;

    private TextView devSearchHint;
    private LinearLayout hintLayout;
    private LinearLayout connectLayout;
    private ViewGroup routerSettingLayout;
    private ViewGroup errorNoteLayout;
    private TextView errorNote1;
    private TextView errorNote2;
    private Button errorHandlerButton;

    private MyHorizontalProgressBar progressBar;
    private ProgressBar phoneErouterProgress;
    private ProgressBar phoneRouterProgress;
    private ProgressBar erouterRouterProgress;
    private ImageView phoneErouterIcon;
    private ImageView phoneRouterIcon;
    private ImageView erouterRouterIcon;
    private ImageView erouterIcon;


    private TextView actionBarTitle;
    private SharedPreferences prefs;
    /**
     * SSID saved under "default_wifi" after a completed setup. While it is empty, the
     * network-changed dialog in messages 5 and 1000 is never shown.
     */
    private String defaultWifi;
    private RouterConfigurator wifiManager;
    /**
     * Stage reached in the setup. Messages 2 to 5 act only in their expected stage, so a late or
     * repeated message does nothing.
     */
    private ConfigState currentState;
    /**
     * Step last passed to switchToStep, 1 to 3, the same number the progress bar shows. It is 0
     * until the first switch.
     */
    private int stepState;
    private int routerIndex;
    private NativeDlna dlna = NativeDlna.getInstance();
    /**
     * Becomes true for the first matching device. It blocks a second hand-off and lets onResume
     * retry a hand-off that was skipped while hidden.
     */
    private boolean routerFound = false;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        // The host must be a BaseActivity here, and goBack and showWifiStateFragment further need
        // it to be an ERouterActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    protected void onVisible() {
        // Installs a custom action bar with a back button only, since the right button is hidden.
        // actionBarTitle is first assigned here, and showConfigLayout and showWifiDetectedView
        // write to it.
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (actionBar == null)
            return;

        ActionBar.LayoutParams actionBarParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customActionBarView = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

        actionBarTitle = (TextView) customActionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        ImageButton actionbarLeft = (ImageButton) customActionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ImageButton actionbarRight = (ImageButton) customActionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);

        actionBarTitle.setText("数据传输器配置");
        actionbarLeft.setImageResource(R.drawable.public_ic_back);
        actionbarLeft.setOnClickListener(this);

        actionbarRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
        actionbarRight.setVisibility(View.GONE);

        // 设置actionbar
        actionBar.setCustomView(customActionBarView, actionBarParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar, so this relies on a Toolbar-backed support
        // action bar. Zeroing the insets lets the custom view span the full width.
        if (null != actionBar.getCustomView() && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Stages run in declaration order. Message 1000 moves WIFI to ROUTER, 3 moves ROUTER to ECLOUD
     * and 4 moves ECLOUD to DLNA. Message 1 resets to WIFI, and the reconfigure button in
     * showErouterConnectError resets to ROUTER.
     */
    public enum ConfigState {
        NO_WIFI_STATE,
        WIFI_STATE,
        ROUTER_STATE,
        ECLOUD_STATE,
        DLNA_STATE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.v("EcgWifiConfigure", "dev onCreateView");
        CloudApplication mApp = CloudApplication.getInstance();
        // The same preferences file is written by onDeviceAdded when a setup finishes.
        prefs = mApp.getSharedPreferences("erouter_config", Context.MODE_PRIVATE);
        defaultWifi = prefs.getString("default_wifi", "");
        // Results from the configurator come back as messages on this fragment's handler and are
        // processed by handleDeviceMessage.
        wifiManager = new RouterConfigurator(context, handler);
        // Each new view starts listening to Wi-Fi anew, in the search state and with no device
        // found.
        wifiManager.disconnectWifi();
        currentState = ConfigState.NO_WIFI_STATE;
        routerFound = false;

        View view = inflater.inflate(R.layout.fragment_erouter_configure, container, false);

        wifiSearchIcon = (ImageView) view.findViewById(R.id.iv_wifi_search);
        connectStatus = (TextView) view.findViewById(R.id.connect_status);
        deviceStatus = (TextView) view.findViewById(R.id.device_status);
        networkName = (TextView) view.findViewById(R.id.network);
        passwordInput = (EditText)view.findViewById(R.id.password);
        connectButton = (Button) view.findViewById(R.id.connect);
        // Stays disabled until showWifiDetectedView enables it.
        connectButton.setEnabled(false);
        wifiSearchButton = (Button)view.findViewById(R.id.wifi_search);
        wifiSearchButton.setOnClickListener(this);
        searchingText = (TextView)view.findViewById(R.id.searching);
        devSearchHint = (TextView)view.findViewById(R.id.dev_search_hint);
        hintLayout = (LinearLayout) view.findViewById(R.id.ll_hint);
        connectLayout = (LinearLayout) view.findViewById(R.id.ll_connect);

        hintLayout.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.GONE);

        routerSettingLayout = (ViewGroup) view.findViewById(R.id.router_setting);
        errorNoteLayout = (ViewGroup) view.findViewById(R.id.error_note);
        routerSettingLayout.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.GONE);

        errorNote1 = (TextView) view.findViewById(R.id.err_note1);
        errorNote2 = (TextView) view.findViewById(R.id.err_note2);
        errorHandlerButton = (Button) view.findViewById(R.id.err_handler);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString().trim();
                // Only the trimmed text is checked for emptiness, but the untrimmed text is what
                // gets sent. For example, " abc " passes the check and is sent with its spaces.
                if (password.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.wifi_psw_hint), Toast.LENGTH_LONG).show();
                    return;
                } 

                if (wifiManager.isConnectedToEr()) {
                    // 已经处于连接erouter的wifi状态，直接发送配置命令
                    wifiManager.configure(networkName.getText().toString(), passwordInput.getText().toString());
                } else {
                    // 点击连接按钮，跳转到连接
                    switchToStep(2);
                    // stepState becomes 2 first, so messages 2 and 5, which need step 1, are
                    // ignored while the connection runs.
                    wifiManager.connectEr(routerIndex, passwordInput.getText().toString());
                    showErouterPasswordView();
                }
            }
        });

        progressBar = (MyHorizontalProgressBar)view.findViewById(R.id.horizontalProgressBar);
        // The three positions match the three steps, and the step views set progress to 1, 2 and
        // 3.
        progressBar.setMax(3);
        progressBar.setProgress(1);
        progressBar.setOnClickListener(this);

        phoneErouterProgress = (ProgressBar)view.findViewById(R.id.phone_erouter_connecting);
        phoneRouterProgress = (ProgressBar)view.findViewById(R.id.phone_router_connecting);
        erouterRouterProgress = (ProgressBar)view.findViewById(R.id.erouter_router_connecting);

        phoneErouterIcon = (ImageView)view.findViewById(R.id.phone_erouter);
        phoneRouterIcon = (ImageView)view.findViewById(R.id.phone_router);
        erouterRouterIcon = (ImageView)view.findViewById(R.id.erouter_router);
        erouterIcon = (ImageView)view.findViewById(R.id.erouter);

        // Starts the dot animation and the 10 s scan timeout (message 1000) for the fresh view.
        showSearchingView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending timers are removed so no handler message touches views after they are gone.
        // Message 1002 would otherwise keep reposting itself.
        handler.removeMessages(1002);
        handler.removeMessages(1000);
        handler.removeMessages(1001);
        dlna.removeCallback(this);
        wifiManager.release();
        dlna.stop();
    }

    /**
     * Does nothing while location is on. Otherwise it shows a dialog that can't be dismissed by
     * back or an outside tap. Its "search again" button calls onClick with wifiSearchButton, so it
     * behaves exactly like tapping that button.
     */
    public void checkLocationEnabled() {
        if (!LocationUtils.isLocationEnabled(context)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("未搜索到数据传输器\n若已经连接电源，请按步骤打开位置权限\n\n1.请允许示例健康访问我的位置信息\n2.请将定位模式设置为\"使用WLAN和移动网络\"。")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LocationUtils.openLocationSettings(context);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("重新搜索", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ERouterConfigFragment.this.onClick(wifiSearchButton);
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The back-button id comes from the widget module's R class and the search id from this
        // module's R class.
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            goBack();
        } else if (id == R.id.wifi_search) {
            // A retry stops and restarts Wi-Fi listening, then restarts the dots and the 10 s
            // timeout.
            wifiManager.disconnectWifi();
            showSearchingView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume listens to Wi-Fi anew, so the state and scan come again.
        wifiManager.disconnectWifi();
        // A device found while hidden is handed off now.
        if (routerFound) {
            showWifiStateFragment(this);
        }
    }

    public void goBack() {
        ((ERouterActivity) this.activity).goBack();
    }


    /**
     * This is the single dispatcher for every message the handler receives. Messages 1 to 5 step
     * the stage machine, 1000 handles the scan timeout, 1001 the device timeout and 1002 the dot
     * animation. Message numbers not listed here are ignored.
     */
    public void handleDeviceMessage(Message msg){
        int what = msg.what;
        switch (what) {
            case 1:
                // Message 1 sets the stage to WIFI_STATE from any stage, including a later one.
                currentState = ConfigState.WIFI_STATE;
                // There are three cases. With Wi-Fi off, a retry error is shown. When the phone is
                // already on the device's network, it asks to change Wi-Fi. Otherwise the search
                // continues and the DLNA controller starts on the current SSID, so a device
                // already on that network reaches onDeviceAdded. The first two cases drop message
                // 1000 so the timeout cannot replace their view.
                if (!wifiManager.isWifiEnabled()) {
                    showRouterDetectError();
                    handler.removeMessages(1000);
                } else if (wifiManager.isConnectedToEr()) {
                    showChangeWifiView();
                    handler.removeMessages(1000);
                } else {
                    showSearchingView();
                    dlna.addCallback(this);
                    dlna.startDMC(wifiManager.getCurrentSsid(), false);
                }
                break;

            case 2:
                // Message 2 only redraws the step 1 view, and only while still in the WIFI stage
                // at step 1.
                if (currentState == ConfigState.WIFI_STATE && stepState == 1) {
                    // 更新UI
                    showWifiDetectedView();
                }
                break;

            case 3:
                // Message 3 moves ROUTER to ECLOUD. DLNA is detached and stopped before the
                // configuration is pushed, and it restarts only in message 5.
                if (currentState == ConfigState.ROUTER_STATE) {
                    currentState = ConfigState.ECLOUD_STATE;
                    dlna.removeCallback(this);
                    dlna.stop();
                    wifiManager.pushConfiguration();
                }
                break;

            case 4:
                // Message 4 moves ECLOUD to DLNA and draws step 3.
                if (currentState == ConfigState.ECLOUD_STATE) {
                    currentState = ConfigState.DLNA_STATE;
                    switchToStep(3);
                }
                break;

            case 5:
                if (currentState == ConfigState.DLNA_STATE) {
                    // In the DLNA stage, an error is shown if the phone's current SSID differs
                    // from getSsid(). Otherwise DLNA restarts and a 60 s timeout is armed, which
                    // onDeviceAdded cancels when the device appears.
                    if(!wifiManager.getCurrentSsid().equals(wifiManager.getSsid())) {
                        showPhoneConnectError();
                    } else {
                        refreshPhoneConnecting();
                        dlna.addCallback(this);
                        dlna.start();
                        handler.sendEmptyMessageDelayed(1001, 60000);
                    }
                } else if (currentState == ConfigState.ROUTER_STATE && stepState == 1){
                    // In the ROUTER stage at step 1, a saved default that differs from the current
                    // SSID triggers the dialog. For example, default "HomeA" with current "HomeB"
                    // shows the dialog, while an empty default always redraws the step 1 view.
                    if (defaultWifi.length() > 0 && !defaultWifi.equals(wifiManager.getCurrentSsid())) {
                        showNetworkChangedDialog();
                    } else {
                        // 更新UI
                        showWifiDetectedView();
                    }
                }
                break;

            // The scan timeout has fired, so the dot animation stops. A non-empty scan list opens
            // the step 1 layout. With no results, the network-changed dialog appears only when the
            // default and current SSIDs are both non-empty and differ; otherwise the search error
            // is shown.
            case 1000:
                handler.removeMessages(1002);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                if (scanResults != null && scanResults.size() > 0) {
                    showConfigLayout();

                    // 在这时，才将当前状态切换为路由器状态
                    if(!wifiManager.isConnectedToEr()) {
                        currentState = ConfigState.ROUTER_STATE;
                    }
                } else {
                    if ((defaultWifi.length() > 0 && wifiManager.getCurrentSsid().length() > 0 && !defaultWifi.equals(wifiManager.getCurrentSsid()))) {
                        showNetworkChangedDialog();
                    } else {
                        showSearchError();
                    }
                }
                break;

            case 1001:
                showErouterConnectError();
                break;

            case 1002:
                // dotCount cycles 0, 1, 2, giving ".  ", ".. " and "...", always three characters
                // wide. For example, a tick at 2 shows "..." and sets dotCount to 3, which wraps
                // to 0. The message reposts itself every second until 1000, showSearchingView or
                // onDestroyView removes it.
                String searchText = context.getString(R.string.search_device);
                switch (dotCount) {
                    case 0:
                        searchText = searchText + ".  ";
                        break;
                    case 1:
                        searchText = searchText + ".. ";
                        break;
                    case 2:
                        searchText = searchText + "...";
                        break;
                }
                dotCount ++;
                if(dotCount > 2) {
                    dotCount = 0;
                }
                searchingText.setText(searchText);
                handler.sendEmptyMessageDelayed(1002, 1000);
                break;
        }
    }

    /**
     * The handler is bound to the looper of the thread that builds the fragment and passes every
     * message on unchanged. Because it is an inner class, it keeps a reference to this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleDeviceMessage(msg);
        }
    };

    private int dotCount = 0;

    @Override
    public void onDeviceAdded(String ssid) {
        Log.v("EcgWifiConfigure", "dev wifi name = " + ssid);
        // Only a device whose name starts with "OpenWrt" counts, and only the first one. Removing
        // 1000 and 1001 cancels the search and device timeouts.
        if (ssid.startsWith("OpenWrt") && !routerFound) {
            handler.removeMessages(1000);
            handler.removeMessages(1001);
            // Set before the hand-off so onResume can retry it if showWifiStateFragment returns
            // early because the fragment is hidden.
            routerFound = true;
            showWifiStateFragment(ERouterConfigFragment.this);
            dlna.removeCallback(ERouterConfigFragment.this);
            // stepState 3 means the device appeared after the full flow, so its network becomes
            // the default checked by messages 5 and 1000. A device found at step 1 saves nothing.
            // commit writes synchronously.
            if (stepState == 3) {
                // 配置完成后，保存默认的wifi信息
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("default_wifi", wifiManager.getCurrentSsid());
                editor.commit();
            }
        }
    }

    /**
     * The methods from here through onConnected have empty bodies, and of the DLNA events only
     * onDeviceAdded is acted on.
     */
    public void onMessage(Message message) {

    }

    @Override
    public void onFileRemoved() {

    }

    @Override
    public void onFileAdded(DlnaFile file) {

    }

    @Override
    public void onProgress(DlnaFile file, String localFile, String status) {

    }

    @Override
    public void onUpgradeStatus(boolean status) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void handleBack() {

    }

    public void onConnected() {

    }

    public void showWifiStateFragment(Fragment fromFragment) {
        // Skipped while hidden. The caller has already set routerFound, so onResume retries it.
        if (!isVisible()) {
            return;
        }
        Log.v("EcgWifiConfigure", "dev toWifiStateFragment");
        // Replacing this fragment runs its onDestroyView, which cancels its timers and stops DLNA
        // and the configurator.
        ErouterUploadFragment uploadFragment = new ErouterUploadFragment();
        ((ERouterActivity)this.activity).replaceFragment(uploadFragment);
    }

    /**
     * Draws the view for the step first and then records it. A step outside 1 to 3 only updates
     * stepState.
     */
    private void switchToStep(int step) {
        switch (step) {
            case 1:
                showWifiDetectedView();
                break;
            case 2:
                showErouterConnectingView();
                break;
            case 3:
                showPhoneConnectingView();
                break;
        }
        stepState = step;
    }

    private Dialog dialog;
    /**
     * The step 1 layout is drawn first so the form sits behind the dialog. Only confirm dismisses
     * it, which is why the dialog is kept in a field the listener can reach.
     */
    private void showNetworkChangedDialog() {
        showConfigLayout();
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        };
        dialog = new ConfirmDialog(context, 0, listener, getString(R.string.hint), getString(R.string.detect_wifi_changed),
                getString(R.string.i_know), null).create();
        dialog.show();
    }

    /**
     * Moves to step 1 and swaps the hint area for the connection form.
     */
    private void showConfigLayout() {
        switchToStep(1);
        hintLayout.setVisibility(View.GONE);
        connectLayout.setVisibility(View.VISIBLE);
        actionBarTitle.setText("数据传输器配置");
    }

    /**
     * Both timers are removed before being posted, so repeated calls never run two dot chains or
     * two timeouts. Resetting dotCount makes the text restart at one dot.
     */
    private void showSearchingView() {
        hintLayout.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.GONE);
        devSearchHint.setText(R.string.open_erouter);
        wifiSearchIcon.setImageResource(R.drawable.wifi_pic_connect);
        searchingText.setVisibility(View.VISIBLE);
        wifiSearchButton.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.GONE);

        dotCount = 0;
        handler.removeMessages(1002);
        handler.removeMessages(1000);
        handler.sendEmptyMessageDelayed(1002, 1000);
        handler.sendEmptyMessageDelayed(1000, 10000);
    }

    /**
     * No timers are posted here, so searching stays stopped until the user taps the retry button,
     * which this view makes visible.
     */
    private void showSearchError() {
        checkLocationEnabled();
        hintLayout.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.GONE);
        devSearchHint.setText(R.string.open_erouter_error);
        wifiSearchIcon.setImageResource(R.drawable.wifi_pic_connect_error);
        searchingText.setVisibility(View.GONE);
        wifiSearchButton.setVisibility(View.VISIBLE);
    }

    /**
     * This is the base view for step 1, and showRouterDetectError and showChangeWifiView call it
     * and then override parts. Each call clears the password, enables connect and checks location
     * again.
     */
    private void showWifiDetectedView() {
        checkLocationEnabled();
        actionBarTitle.setText("数据传输器配置");
        hintLayout.setVisibility(View.GONE);
        connectLayout.setVisibility(View.VISIBLE);

        networkName.setText(wifiManager.getCurrentSsid());
        progressBar.setProgress(1);
        connectStatus.setText(R.string.detect_wifi);
        deviceStatus.setText("");
        phoneRouterProgress.setVisibility(View.VISIBLE);
        phoneErouterProgress.setVisibility(View.INVISIBLE);
        erouterRouterProgress.setVisibility(View.INVISIBLE);

        phoneRouterIcon.setVisibility(View.INVISIBLE);
        phoneErouterIcon.setVisibility(View.VISIBLE);
        erouterIcon.setImageResource(R.drawable.wifi_pic_round_hezi_def);
        phoneErouterIcon.setImageResource(R.drawable.phone_erouter_connected);
        erouterRouterIcon.setVisibility(View.VISIBLE);
        erouterRouterIcon.setImageResource(R.drawable.wifi_pic_arrow_angle_r_def);

        routerSettingLayout.setVisibility(View.VISIBLE);
        errorNoteLayout.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setEnabled(true);
        passwordInput.setText("");
    }

    /**
     * Shown when Wi-Fi is off. The listener is replaced on each call, and the button restarts
     * Wi-Fi monitoring and the search with its timers.
     */
    private void showRouterDetectError() {
        showWifiDetectedView();

        phoneRouterIcon.setVisibility(View.VISIBLE);
        phoneRouterProgress.setVisibility(View.INVISIBLE);
        phoneRouterIcon.setImageResource(R.drawable.wifi_connection_angle_error);
        routerSettingLayout.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.VISIBLE);
        errorNote1.setVisibility(View.GONE);
        errorNote2.setVisibility(View.GONE);
        errorHandlerButton.setVisibility(View.VISIBLE);
        errorHandlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.startWifiMonitor();
                showSearchingView();
            }
        });
        errorHandlerButton.setText(R.string.erouter_connect_manual);
        deviceStatus.setText(R.string.detect_wifi_error);
        connectButton.setVisibility(View.GONE);
    }

    /**
     * Shown when the phone is already on the device's network. It has the same layout and button
     * action as showRouterDetectError, with different texts.
     */
    private void showChangeWifiView() {
        showWifiDetectedView();

        phoneRouterIcon.setVisibility(View.VISIBLE);
        phoneRouterProgress.setVisibility(View.INVISIBLE);
        phoneRouterIcon.setImageResource(R.drawable.wifi_connection_angle_error);
        routerSettingLayout.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.VISIBLE);
        errorNote1.setVisibility(View.GONE);
        errorNote2.setVisibility(View.GONE);
        errorHandlerButton.setVisibility(View.VISIBLE);
        errorHandlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.startWifiMonitor();
                showSearchingView();
            }
        });
        errorHandlerButton.setText(R.string.change_wifi);
        deviceStatus.setText(R.string.detect_wifi_erouter);
        connectButton.setVisibility(View.GONE);
    }


    /**
     * This is the base view for step 2. It sets the error button's text but not its listener,
     * which showErouterPasswordView then assigns.
     */
    private void showErouterConnectingView() {
        hintLayout.setVisibility(View.GONE);
        connectLayout.setVisibility(View.VISIBLE);

        progressBar.setProgress(2);
        connectStatus.setText(R.string.erouter_connect);
        phoneRouterProgress.setVisibility(View.INVISIBLE);
        phoneErouterProgress.setVisibility(View.VISIBLE);
        erouterRouterProgress.setVisibility(View.INVISIBLE);
        phoneRouterIcon.setVisibility(View.VISIBLE);
        phoneRouterIcon.setImageResource(R.drawable.wifi_pic_arrow_angle_def);
        phoneErouterIcon.setVisibility(View.INVISIBLE);
        erouterRouterIcon.setVisibility(View.VISIBLE);
        phoneErouterIcon.setImageResource(R.drawable.wifi_pic_arrow_angle_r_def);
        erouterIcon.setImageResource(R.drawable.wifi_pic_round_hezi);
        routerSettingLayout.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        errorHandlerButton.setText(R.string.erouter_connect_manual);
        errorNoteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the device name and password notes to step 2. Its button only restarts Wi-Fi monitoring
     * and leaves this view in place.
     */
    private void showErouterPasswordView() {
        showErouterConnectingView();
        errorNoteLayout.setVisibility(View.VISIBLE);
        errorNote1.setVisibility(View.VISIBLE);
        errorNote2.setVisibility(View.VISIBLE);
        deviceStatus.setText(R.string.erouter_connect_hint);
        errorNote1.setText(R.string.erouter_name);
        errorNote2.setText(R.string.erouter_password);
        errorHandlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.startWifiMonitor();
            }
        });
    }


    /**
     * This is the base view for step 3, and both notes and the status line are filled from
     * getSsid(). The error button is hidden until an error view shows it again.
     */
    private void showPhoneConnectingView() {
        hintLayout.setVisibility(View.GONE);
        connectLayout.setVisibility(View.VISIBLE);

        progressBar.setProgress(3);
        connectStatus.setText(R.string.phone_erouter_connect);
        phoneRouterProgress.setVisibility(View.VISIBLE);
        phoneErouterProgress.setVisibility(View.INVISIBLE);
        erouterRouterProgress.setVisibility(View.VISIBLE);

        phoneRouterIcon.setVisibility(View.INVISIBLE);
        phoneErouterIcon.setVisibility(View.VISIBLE);
        phoneErouterIcon.setImageResource(R.drawable.phone_erouter_connected);
        erouterIcon.setImageResource(R.drawable.wifi_pic_round_hezi);
        erouterRouterIcon.setVisibility(View.INVISIBLE);
        routerSettingLayout.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.VISIBLE);
        deviceStatus.setText(String.format(context.getString(R.string.erouter_connecting), wifiManager.getSsid()));
        errorNote1.setText(String.format(context.getString(R.string.phone_connecting), wifiManager.getSsid()));
        errorNote2.setText("");
        errorNote1.setVisibility(View.VISIBLE);
        errorNote2.setVisibility(View.VISIBLE);
        errorHandlerButton.setVisibility(View.GONE);
    }


    /**
     * Shown by message 5 when the phone is not on getSsid(). The button restarts monitoring
     * without resetting the stage, so a later message 5 can try again.
     */
    private void showPhoneConnectError() {
        showPhoneConnectingView();

        phoneRouterIcon.setVisibility(View.VISIBLE);
        phoneRouterIcon.setImageResource(R.drawable.wifi_connection_angle_error);
        phoneRouterProgress.setVisibility(View.INVISIBLE);
        phoneErouterProgress.setVisibility(View.INVISIBLE);
        erouterRouterProgress.setVisibility(View.VISIBLE);
        routerSettingLayout.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.VISIBLE);
        deviceStatus.setText(String.format(context.getString(R.string.phone_connect_err), wifiManager.getSsid()));
        errorNote1.setText("");
        errorNote2.setVisibility(View.GONE);
        errorNote1.setVisibility(View.VISIBLE);
        errorHandlerButton.setVisibility(View.VISIBLE);
        errorHandlerButton.setText(R.string.erouter_connect_manual);
        errorHandlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.startWifiMonitor();
            }
        });
    }

    /**
     * Redraws the step 3 view before DLNA restarts in message 5.
     */
    private void refreshPhoneConnecting() {
        showPhoneConnectingView();
    }

    /**
     * Shown by message 1001 when no device appears within 60 s.
     */
    private void showErouterConnectError() {
        showPhoneConnectingView();
        erouterRouterIcon.setVisibility(View.VISIBLE);
        erouterRouterIcon.setImageResource(R.drawable.wifi_connection_angle_r_error);
        phoneRouterProgress.setVisibility(View.VISIBLE);
        phoneErouterProgress.setVisibility(View.INVISIBLE);
        erouterRouterProgress.setVisibility(View.INVISIBLE);
        routerSettingLayout.setVisibility(View.GONE);
        errorNoteLayout.setVisibility(View.VISIBLE);
        deviceStatus.setText(String.format(context.getString(R.string.erouter_connect_err1), wifiManager.getSsid()));
        errorNote1.setText(R.string.erouter_connect_err2);
        errorNote2.setVisibility(View.GONE);
        errorNote1.setVisibility(View.VISIBLE);
        errorHandlerButton.setVisibility(View.VISIBLE);
        errorHandlerButton.setText(R.string.erouter_reconfig);
        errorHandlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconfiguring stops DLNA, returns to the ROUTER stage at step 1 and restarts
                // monitoring, so messages 3 to 5 can run the flow again.
                dlna.removeCallback(ERouterConfigFragment.this);
                dlna.stop();
                currentState = ConfigState.ROUTER_STATE;
                switchToStep(1);
                wifiManager.startWifiMonitor();
            }
        });
    }
}
