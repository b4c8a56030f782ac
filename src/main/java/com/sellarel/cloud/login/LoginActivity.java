/*
 * Collects an account name and password, checks them locally, and builds an Account whose e-mail
 * or phone field is chosen by the name's form. The login is posted as an event on the default
 * EventBus, and the listener inside that event reports back: on state 0 it opens the main tabs and
 * closes this screen, otherwise it shows a toast. The register link passes the typed name on to
 * the registration screen.
 */
package com.sellarel.cloud.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sellarel.AccountManager;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面: the phone number or e-mail address and the password; a signed-in account goes on to
 * the main tabs, a new user to the registration.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;

    /**
     * Opens the login screen; from outside a screen (a forced logout) it replaces the app's task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with it, so both are set together.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_login);
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
    }

    @Override
    protected void postInitUI() {
        // The account field starts filled with the last login name that AccountManager holds.
        accountEdit.setText(AccountManager.getInstance().getLoginAccount());
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_login_register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("userName", accountEdit.getText().toString().trim());
            startActivity(intent);
        }
    }

    private void login() {
        // The name is trimmed but the password is not, so spaces around a password are kept.
        String name = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // A non-zero result is an error code, which is shown and stops the login before any
        // account is built.
        int error = AccountUtils.checkLoginInput(name, password);
        if (error != 0) {
            ErrorMessages.showErrorToast(this, error);
            return;
        }

        Account account = new Account();
        // Only one of the two fields is set: a name that isEmail accepts goes to email, and
        // everything else, including a bad e-mail, is sent as a phone.
        if (AccountUtils.isEmail(name)) {
            account.setEmail(name);
        } else {
            account.setPhone(name);
        }
        account.setPasswordUnEncoded(password);

        // The button stays disabled until the listener runs, which blocks a second post. If no
        // EventBus subscriber handles the event, the listener never runs and the button is not
        // re-enabled.
        loginButton.setEnabled(false);
        EventBus.getDefault().post(AccountProxy.LoginEvent.create(account, new OnCompleteListener() {
            @Override
            public void onComplete(int state, Object result) {
                // After the screen has started finishing, the result is dropped and no view is
                // touched.
                if (isFinishing()) {
                    return;
                }
                loginButton.setEnabled(true);
                if (state == 0) {
                    MainTabsActivity.start(LoginActivity.this);
                    finish();
                } else {
                    // A message from a TaskResult is preferred; otherwise, or when it is empty,
                    // the state code picks the error toast.
                    String message = result instanceof TaskResult ? ((TaskResult) result).getMessage() : null;
                    if (TextUtils.isEmpty(message)) {
                        ErrorMessages.showErrorToast(LoginActivity.this, state);
                    } else {
                        ToastUtil.show(LoginActivity.this, message);
                    }
                }
            }
        }));
    }
}
