/*
 * Registration screen where the user enters an account (email or phone), an image captcha, an SMS
 * code and a password, and must tick a protocol box before the register button works. On setup it
 * fetches an image captcha through VerifyService and shows it. Tapping the send-code label checks
 * the account and captcha text, then asks for an SMS code; on success, a Handler-driven countdown
 * keeps the label disabled for about a minute. Register validates the input with AccountUtils,
 * stores an Account in TemporaryData, verifies the SMS code with the server and opens
 * RegisterPersonInfoActivity. Editing the account resets the countdown, and any BridgeEvent closes
 * the screen.
 */
package com.sellarel.cloud.login;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.login.guide.ImgCode;
import com.sellarel.cloud.login.verify.VerifyService;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.network.SessionHelper;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.util.ErrorMessages;
import com.sellarel.profile.R;
import com.sellarel.subscribe.WebViewActivity;
import com.sellarel.subscribe.model.KeyValue;
import com.sellarel.widget.CleanableEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView sendCodeView;
    private Button registerButton;
    private CheckBox protocolCheck;
    private CleanableEditText accountEdit;
    private CleanableEditText passwordEdit;
    private CleanableEditText codeEdit, imgCodeEdit;
    private String account, password, code;
    private Drawable leftDrawable;
    /**
     * Seconds left on the resend countdown. It is set back to 60 whenever the countdown finishes
     * or is reset, so each new SMS request starts from a full minute.
     */
    private int countdownSeconds = 60;
    /**
     * The handler and countdownTask stay null until the first successful SMS request calls
     * startCountdown, which is why the reset methods check handler for null.
     */
    private Handler handler;
    private Runnable countdownTask;
    private String userName;
    /**
     * Last captcha response; its key goes with the typed captcha text in the SMS request, and null
     * is sent if no captcha has loaded yet.
     */
    private ImgCode imgCodeInfo;
    private ImageView imgCodeView;

    @Override
    protected void preInitUI() {
        ActionBar actionBar = getSupportActionBar();
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; the MATCH_PARENT layout params applied in setCustomView make it
        // fill the action bar.
        View view = inflater.inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        left.setOnClickListener(this);
        title.setText(com.sellarel.mcloud.rafy.R.string.action_title_register);

        if (actionBar != null) {
            actionBar.setCustomView(view, layoutParams);
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar's content insets lets the custom title bar span the full width with
        // no left gap; the cast assumes the custom view sits directly in a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

        Intent intent = getIntent();
        // Optional account passed in by the caller; initUI copies it into the account field, so
        // this must be read before initUI runs.
        userName = intent.getStringExtra("userName");

    }

    @Override
    protected void initUI() {
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_register);
        accountEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_account);
        passwordEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_password);
        codeEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_code);
        sendCodeView = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.tv_send_code);
        registerButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.button_register);
        imgCodeEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_img_code);
        imgCodeView = (ImageView) findViewById(com.sellarel.mcloud.rafy.R.id.iv_send_img_code);
        protocolCheck = (CheckBox) findViewById(com.sellarel.mcloud.rafy.R.id.cb_register_protocol);
        accountEdit.setText(userName);
    }

    @Override
    protected void postInitUI() {
        // The protocol link opens a web page whose URL is built from the environment config for
        // the agreement path.
        findViewById(com.sellarel.mcloud.rafy.R.id.tv_register_protocol).setOnClickListener(v -> {
            KeyValue protocolWebActivityBO = new KeyValue();
            protocolWebActivityBO.setKey("");
            protocolWebActivityBO.setValue(EnvironmentConfig.buildUrl("/knowledge/agreement_mcloud.html"));
            WebViewActivity.start(RegisterActivity.this, null, protocolWebActivityBO);
        });
        sendCodeView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        imgCodeView.setOnClickListener(this);
        // The register button's enabled state follows the protocol checkbox directly.
        protocolCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            registerButton.setEnabled(isChecked);
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action on the code field submits only when the protocol is
                // accepted; returning false keeps the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO && protocolCheck.isChecked()) {
                    submitRegister();
                }
                return false;
            }
        });
        accountEdit.setTextChangeListener(new CleanableEditText.TextChangeListener() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any change to the account cancels a running countdown and restores the get-code
                // label, so a code sent to one account doesn't block requesting one for another.
                resetSendCodeButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onClear() {

            }
        });
        // A captcha is fetched as soon as the screen is set up, because sending an SMS code needs
        // its text.
        loadImgCode();

        SessionHelper.handleSession(this, SessionHelper.getSession(this));
    }

    /**
     * 获取图片验证码
     */
    private void loadImgCode() {
        addSubscription(VerifyService.getVerifyImage()
                .subscribe(new CloudSubscriber(this, new CustomDialogProgress(this)) {
                    @Override
                    public void onNext(Object o) {
                        // The result is cast to ImgCode; if its image fails to load, the error
                        // drawable is shown, and tapping the image fetches a new captcha.
                        ImgCode response = (ImgCode) o;
                        imgCodeInfo = response;
                        ImageLoader.with(RegisterActivity.this)
                                .load(imgCodeInfo.imageUrl)
                                .error(com.sellarel.mcloud.rafy.R.drawable.register_img_err)
                                .into(imgCodeView);
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen comes back to the foreground, so the check avoids
        // registering twice; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Enabling also shows the ok icon on the account field; disabling removes the listener so taps
     * do nothing even if the view becomes clickable again.
     */
    private void setSendCodeEnabled(boolean enabled) {
        if (enabled) {
            sendCodeView.setOnClickListener(this);
            sendCodeView.setEnabled(true);
            showOkIcon();
        } else {
            sendCodeView.setEnabled(false);
            sendCodeView.setOnClickListener(null);
        }
    }

    private void setRegisterEnabled(boolean enabled) {
        if (enabled) {
            registerButton.setEnabled(true);
            registerButton.setOnClickListener(this);
        } else {
            registerButton.setEnabled(false);
            registerButton.setOnClickListener(null);
        }
    }

    /**
     * Same as resetSendCodeButton except that the label reads as a re-get prompt rather than the
     * first-time get prompt.
     */
    private void onCountdownFinished() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        sendCodeView.setText(com.sellarel.mcloud.rafy.R.string.checkcode_reget);
        sendCodeView.setEnabled(true);
        sendCodeView.setOnClickListener(this);
        countdownSeconds = 60;
    }

    private void resetSendCodeButton() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        sendCodeView.setText(com.sellarel.mcloud.rafy.R.string.checkcode_get);
        sendCodeView.setEnabled(true);
        sendCodeView.setOnClickListener(this);
        countdownSeconds = 60;
    }

    private void requestSmsCode(String account, String imgCode) {
        // Type 1 with the captcha key and text requests an SMS code. On failure a fresh captcha is
        // loaded and the label is made tappable again. On success clickability comes back later,
        // because setOnClickListener in onCountdownFinished makes the view clickable.
        VerifyService.verify(account, imgCodeInfo != null ? imgCodeInfo.key : null, imgCode, 1, "", null)
                .subscribe(new CloudSubscriber(this, new CustomDialogProgress(this)) {
                    @Override
                    public void onNext(Object o) {
                        startCountdown();
                        ToastUtil.show(RegisterActivity.this, "验证码已发送至" + account);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        loadImgCode();
                        sendCodeView.setClickable(true);
                    }
                });
    }

    public void registerAccount(String account, String code) {
        // Type 0 with the SMS code and no captcha data checks the code. Either outcome restores
        // the button's clickability, which onClick removed before submitting.
        VerifyService.verify(account, null, null, 0, "", code)
                .subscribe(new CloudSubscriber(this, new CustomDialogProgress(this)) {
                    @Override
                    public void onNext(Object o) {
                        registerButton.setClickable(true);
                        // 跳转到个人信息完善界面进行信息的完善。
                        openPersonInfo();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        registerButton.setClickable(true);
                    }
                });
    }

    private void createCountdownTask() {
        countdownTask = new Runnable() {

            @Override
            public void run() {
                // The counter is decremented before it is shown: starting at 60, the first run
                // shows 59. The first run is posted immediately, so the display reaches 0 after
                // about 59 seconds; then onCountdownFinished removes the tick just scheduled and
                // replaces the text.
                String str = "(" + (--countdownSeconds) + "";
                sendCodeView.setText(str);
                setSendCodeEnabled(false);
                // The task reschedules itself every second until the count reaches zero.
                handler.postDelayed(countdownTask, 1000);
                if (countdownSeconds <= 0) {
                    onCountdownFinished();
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

        // Removing pending callbacks first keeps a repeat call from starting a second chain of
        // ticks that would count down twice as fast.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
        // The register button is enabled once a code has been sent, but only if the protocol is
        // accepted.
        if (protocolCheck.isChecked()) {
            setRegisterEnabled(true);
        }
    }

    public void submitRegister() {
        // The account and code are trimmed but the password is kept exactly as typed.
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        code = codeEdit.getText().toString().trim();
        // Zero means the input is valid; any other value is an error code that ErrorMessages turns
        // into a toast.
        int registerError = AccountUtils.checkRegisterInput(account, password, code);

        if (registerError == 0) {
            Account registerAccount = new Account();
            registerAccount.setPasswordUnEncoded(password);
            registerAccount.setDeprecateUncodePw(password);
            registerAccount.setTag(code);

            // The same input field holds either kind of account, so it is stored as email or phone
            // depending on its format.
            if (AccountUtils.isEmail(this.account)) {
                registerAccount.setEmail(this.account);
            } else {
                registerAccount.setPhone(this.account);
            }

            // The account is kept under its class name before verification, so the data is already
            // stored when the next screen opens.
            TemporaryData.save(Account.class.getName(), registerAccount);
            registerAccount(account, code);
        } else {
            ErrorMessages.showErrorToast(this, registerError);
            // onClick made the button unclickable before calling this, so each failure path must
            // restore it.
            registerButton.setClickable(true);
        }

    }

    private void showOkIcon() {
        Drawable drawable = getResources().getDrawable(com.sellarel.subscribe.R.drawable.set_ic_ok);

        if (drawable != null) {
            // setCompoundDrawables draws using the drawable's bounds as given, so they are set to
            // its minimum size here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        accountEdit.setCompoundDrawables(leftDrawable, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.mcloud.rafy.R.id.tv_send_code) {
            // The label is made unclickable while the request is pending to block repeat taps;
            // each failure path below restores it.
            sendCodeView.setClickable(false);
            account = accountEdit.getText().toString().trim();
            int error = AccountUtils.checkAccount(account);
            String imgCode = imgCodeEdit.getText().toString().trim();
            if (error == 0) {
                // A valid account is not enough: captcha text is required before requesting the
                // SMS code.
                if (TextUtils.isEmpty(imgCode)) {
                    ToastUtil.show(this, "");
                    sendCodeView.setClickable(true);
                    return;
                }
                requestSmsCode(account, imgCode);
            } else {
                ErrorMessages.showErrorToast(this, error);
                sendCodeView.setClickable(true);
            }
        } else if (id == com.sellarel.mcloud.rafy.R.id.button_register) {
            registerButton.setClickable(false);
            submitRegister();
        } else if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (id == com.sellarel.mcloud.rafy.R.id.iv_send_img_code) {
            loadImgCode();
        }
    }

    /**
     * 打开个人信息界面
     */
    public void openPersonInfo() {
        Intent intent = new Intent(this, RegisterPersonInfoActivity.class);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BridgeEvent iMessageBridge) {
        // Any bridge event, delivered on the main thread, closes this screen.
        this.finish();
    }
}
