/*
 * Binds a third-party account to a phone number: the user enters a phone, requests a verification
 * code, then submits the phone and code together with the BridgeData taken from BridgeProxy.
 * postInitUI uses the views that initUI looks up, so initUI has to run first. A successful code
 * request starts a countdown on a Handler that keeps the send button disabled until it reaches
 * zero, and editing the phone cancels it. A successful bind merges the server data into the
 * BridgeData, then either opens ThirdPerfectActivity for a new user or logs in through
 * BridgeProxy. Any BridgeEvent posted on the EventBus closes the screen.
 */
package com.sellarel.cloud.bridge;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.base.task.TokenRequestTask;
import com.sellarel.cloud.bridge.model.BridgeData;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdBindActivity extends BaseActivity implements View.OnClickListener {

    private CleanableEditText accountEdit;

    private CleanableEditText codeEdit;

    private Button sendCodeButton;

    private Button registerButton;

    private TextView displayText;
    /**
     * Created lazily by startCountdown, posted once at once and then every 1000 ms; each reset
     * path and onDestroy remove it from the handler.
     */
    private Runnable countdownTask;
    private Handler handler;
    /**
     * Seconds shown on the send button. It is decremented before display, so the first tick shows
     * 59s, and both reset methods put it back to 60.
     */
    private int countdown = 60;

    /**
     * Kept as a field so that showOkIcon can keep this left icon while adding the right one.
     */
    private Drawable accountDrawable;
    private Drawable okDrawable;

    /**
     * Trimmed input captured by onClick or checkAndSubmit and read later by submitBind and its
     * listener, after the text fields may have changed.
     */
    private String phone;
    private String code;
    private LinearLayout tipLayout;
    /**
     * Taken from BridgeProxy in initUI. When it is null, no bind info is shown and checkAndSubmit
     * returns at once.
     */
    private BridgeData bridgeAccount;

    @Override
    protected void preInitUI() {

        ActionBar bar = getSupportActionBar();

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
        ImageButton leftView = (ImageButton) customView.findViewById(com.sellarel.widget.R.id.actionbar_left);

        leftView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        leftView.setOnClickListener(this);
        title.setText(com.sellarel.mcloud.rafy.R.string.bind_account);
        bar.setCustomView(customView, layout);
        bar.setDisplayOptions(0x10);
        bar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar so its content insets can be set to zero,
        // letting the custom bar reach both edges. The null checks skip this when the view is not
        // attached.
        if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) bar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {

        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_bind_account);
        accountEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_account);
        codeEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.edit_code);
        sendCodeButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.button_send_code);
        registerButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.button_register);
        tipLayout = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.ll_tip);
        displayText = (TextView) findViewById(com.sellarel.mchat.R.id.tv_display);
        bridgeAccount = BridgeProxy.getInstance().getData();
        initAccountIcon();

        showBindInfo();
    }

    private void showBindInfo() {
        if (bridgeAccount == null) {
            return;
        }
        // Prefills the phone field when the bridge data already carries one.
        if (bridgeAccount.getValue("phone") != null) {
            accountEdit.setText(BridgeProxy.getInstance().getData().getValue("phone"));
        }
        String str = getString(com.sellarel.mcloud.rafy.R.string.bind_guide_explain);
        // The nickname fills the placeholder in the localized guide text.
        String format = String.format(Locale.getDefault(), str, bridgeAccount.getValue("nickname"));
        displayText.setText(format);
        // One checkbox per bridge item. A null item list gives no checkboxes.
        for (int i = 0; i < (bridgeAccount.getItems() == null ? 0 : bridgeAccount.getItems().size()); i++) {
            CheckBox checkBox = new CheckBox(ThirdBindActivity.this);
            checkBox.setTextColor(Color.parseColor("#bdbdbd"));
            final int index = i;
            // Writes the box state back into the matching item as "Y" or "N", which later reaches
            // the server through getTipInfo in submitBind.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        bridgeAccount.getItems().get(index).value = "Y";
                    } else {
                        bridgeAccount.getItems().get(index).value = "N";
                    }
                }
            });
            // The user cannot toggle the box, so it only shows the stored value. Because the
            // listener is set first, an item holding "Y" triggers it on setChecked(true) and is
            // rewritten as "Y". Any other value leaves the box unchecked, no change event fires,
            // and the value stays as it was.
            checkBox.setClickable(false);
            checkBox.setChecked(TextUtils.equals("Y", bridgeAccount.getItems().get(i).value));
            checkBox.setButtonDrawable(getResources().getDrawable(com.sellarel.mcloud.rafy.R.drawable.selector_checkbox_light_grey));
            checkBox.setText(bridgeAccount.getItems().get(i).label);
            tipLayout.addView(checkBox);
        }

    }

    @Override
    protected void postInitUI() {
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // The keyboard's Go action submits like the register button but does not make the button
        // unclickable first. Returning false keeps the editor's default handling.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    checkAndSubmit();
                }
                return false;
            }
        });

        // Any edit to the phone cancels a running countdown and restores the get-code text, so a
        // new number can request a code at once.
        accountEdit.setTextChangeListener(new CleanableEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetCodeButton();
            }

            @Override
            public void onClear() {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens in onStart and is only undone in onDestroy, so a BridgeEvent still
        // closes the screen while it is in the background. The guard stops a repeated onStart from
        // registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Switches the enabled state and the click listener together. Enabling also shows the OK icon
     * beside the phone.
     */
    private void setSendCodeEnabled(boolean isEnabled) {
        if (isEnabled) {
            sendCodeButton.setOnClickListener(this);
            sendCodeButton.setEnabled(true);
            showOkIcon();
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setOnClickListener(null);
        }
    }

    private void setRegisterEnabled(boolean isEnabled) {
        if (isEnabled) {
            registerButton.setEnabled(true);
            registerButton.setOnClickListener(this);
        } else {
            registerButton.setEnabled(false);
            registerButton.setOnClickListener(null);
        }
    }

    /**
     * Same as resetCodeButton except for the text, which offers to get the code again once a
     * countdown has run out.
     */
    private void resetCodeButtonToReget() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        sendCodeButton.setText(com.sellarel.mcloud.rafy.R.string.checkcode_reget);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setOnClickListener(this);
        countdown = 60;
    }

    private void resetCodeButton() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        sendCodeButton.setText(com.sellarel.mcloud.rafy.R.string.checkcode_get);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setOnClickListener(this);
        countdown = 60;
    }

    /**
     * On a non-zero error code an error dialog is shown. On success the countdown starts and a
     * formatted message containing the account is shown. In both cases the button becomes
     * clickable again, undoing the setClickable(false) in onClick.
     */
    public void sendCode(String account) {
        TaskLauncher.startBooleanRequest(this, account, null, null, null, new TaskListener() {

            @Override
            public void onPostExecute(int taskid, TaskResult result) {

                super.onPostExecute(taskid, result);
                if (result.getErrorCode() != 0) {
                    ErrorDialogManager.showErrorDialog(ThirdBindActivity.this, 10, result.getErrorCode(), true);
                } else {// 如果成功，进行自动计时器
                    startCountdown();
                    ErrorDialogManager.showFormattedErrorDialog(ThirdBindActivity.this, 10, 10203, account);
                }
                sendCodeButton.setClickable(true);

            }
        });
    }


    public void submitBind() {

        // Requires phone and code set by checkAndSubmit and a non-null bridgeAccount, which that
        // method checks. The open code and the tip info text go to the token request.
        TokenRequestTask tokenRequestTask = new TokenRequestTask(phone, code, bridgeAccount.getValue("open_code"), bridgeAccount.getTipInfo().toString());
        FrameworkLog.logDebug("BridgeProxy", "tip:" + bridgeAccount.getTipInfo().toString());
        tokenRequestTask.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                super.onPostExecute(taskId, result);
                JsonResponse response = (JsonResponse) result;
                if (response.getErrorCode() != 0) {
                    ErrorDialogManager.showErrorDialog(ThirdBindActivity.this,
                            10, response.getErrorCode(), true);

                } else {
                    // The submitted phone replaces any phone value the merged response brought in.
                    BridgeData.merge(bridgeAccount, response.getData());
                    bridgeAccount.setValue("phone", phone);
                    // The server's "newuser" flag picks the path: "Y" goes to the
                    // profile-completion screen, and anything else logs in at once.
                    if (TextUtils.equals(bridgeAccount.getValue("newuser"), "Y")) {
                        navigateToPerfect();
                    } else {
                        //直接进行登录
                        BridgeProxy.getInstance().login(new OnCompleteListener() {
                            @Override
                            public void onComplete(int state, Object extra) {
                                // Of the non-zero states, only 11617 shows a dialog; other failure
                                // states show nothing. State 0 opens the measure screen.
                                if (state != 0) {
                                    switch (state) {
                                        case 11617:
                                            JsonResponse loginResponse = (JsonResponse) extra;

                                            ErrorDialogManager.showErrorDialog(ThirdBindActivity.this, 10, loginResponse.getErrorCode(), true);
                                            break;
                                    }
                                } else {
                                    //登录成功
                                    BridgeProxy.getInstance().openMeasure(ThirdBindActivity.this, false);
                                }
                            }
                        });
                    }

                }

                // Runs after either outcome, matching the setClickable(false) done in onClick
                // before submitting.
                registerButton.setClickable(true);

            }
        });

        tokenRequestTask.execute();
    }

    /**
     * Each run decrements, shows the seconds, disables the button and schedules itself again in
     * 1000 ms. When countdown reaches 0, resetCodeButtonToReget removes the run it just scheduled.
     * Traced from 60, the runs happen at 0 to 59 s, sixty in total, and the last one replaces "0s"
     * with the reget text.
     */
    private void createCountdownTask() {
        countdownTask = new Runnable() {

            @Override
            public void run() {
                sendCodeButton.setText((--countdown) + "s");
                setSendCodeEnabled(false);
                handler.postDelayed(countdownTask, 1000);
                if (countdown == 0) {

                    resetCodeButtonToReget();
                }
            }
        };
    }

    private void startCountdown() {
        if (handler == null) {
            handler = new Handler();
        }
        if (countdownTask == null) {
            createCountdownTask();
        }

        // Removing first keeps a repeated call from starting a second chain that would tick twice
        // per second. The register button is enabled once a code has been sent.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
        setRegisterEnabled(true);
    }

    /**
     * A validation result of 0 means the input is acceptable. A phone that is already registered
     * shows an error, while an unregistered one goes to submitBind, whose listener makes the
     * button clickable again. A failed validation shows its result code as the error.
     */
    public void checkAndSubmit() {
        if (bridgeAccount == null) {
            return;
        }
        phone = accountEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        int result = AccountUtils.checkAccountInput(phone, code);
        if (result == 0) {

            boolean isRegisted = AccountUtils.isAccountRegistered(phone);
            if (isRegisted) {

                registerButton.setClickable(true);
                ErrorDialogManager.showErrorDialog(ThirdBindActivity.this,
                        10, 10047,
                        true);
                return;
            }
            submitBind();
            return;

        } else {

            ErrorDialogManager.showErrorDialog(ThirdBindActivity.this,
                    10, result, true);
        }
        registerButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button's id comes from another R class and is handled before the switch.
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
            return;
        }
        switch (id) {
            case com.sellarel.mcloud.rafy.R.id.button_send_code:
                // Stays unclickable until sendCode's callback returns or validation fails just
                // below.
                sendCodeButton.setClickable(false);
                phone = accountEdit.getText().toString().trim();
                int result = AccountUtils.checkAccount(phone);
                if (result == 0) {
                    sendCode(phone);
                } else {
                    ErrorDialogManager.showErrorDialog(this, 10, result,
                            true);
                    sendCodeButton.setClickable(true);
                }
                break;
            case com.sellarel.mcloud.rafy.R.id.button_register:
                registerButton.setClickable(false);
                checkAndSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * ThirdCenterActivity posts a BridgeEvent when it starts and when it finishes a flow, so this
     * screen closes with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BridgeEvent bridgeEvent) {
        finish();
    }

    /**
     * Finishes first so that going back from the profile-completion screen does not return here.
     */
    public void navigateToPerfect() {
        finish();
        startActivity(new Intent(this, ThirdPerfectActivity.class));
    }

    private void initAccountIcon() {
        accountDrawable = getResources().getDrawable(com.sellarel.medication.R.drawable.loginview_ic_account);
        accountDrawable.setBounds(0, 0, accountDrawable.getMinimumWidth(), accountDrawable.getMinimumHeight());
        accountEdit.setCompoundDrawables(accountDrawable, null, null, null);
    }

    /**
     * Keeps the account icon on the left and puts the OK icon on the right.
     */
    private void showOkIcon() {
        okDrawable = getResources().getDrawable(com.sellarel.subscribe.R.drawable.set_ic_ok);
        okDrawable.setBounds(0, 0, okDrawable.getMinimumWidth(), okDrawable.getMinimumHeight());
        accountEdit.setCompoundDrawables(accountDrawable, null, okDrawable, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the countdown Runnable cannot touch the button after destruction.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        EventBus.getDefault().unregister(this);
    }

}
