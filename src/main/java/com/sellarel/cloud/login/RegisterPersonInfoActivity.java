/*
 * Completes a new account that an earlier step stored in TemporaryData, then registers and signs
 * it in. submit checks the nickname, copies nickname, gender, birthday and location onto the
 * account, and runs an e-mail or phone registration task. On success, signIn posts a login event;
 * a successful login clears the stored account and opens the device choice. Every failure goes
 * through showError, which re-enables the submit button.
 */
package com.sellarel.cloud.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.BaseCloudTask;
import com.sellarel.cloud.base.task.EmailRegisterTask;
import com.sellarel.cloud.base.task.PhoneRegisterTask;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * 完善个人信息: the new account's nickname, gender, birthday and place; then the account is
 * registered, signs in and goes on to pick its devices.
 */
public class RegisterPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private Account account;
    private EditText nicknameEdit;
    private EditText birthdayEdit;
    private EditText locationEdit;
    private RadioGroup genderGroup;
    private Button submitButton;

    @Override
    protected void preLoadData(android.os.Bundle savedInstanceState) {
        // The account is read from the shared TemporaryData store under Account's class name and
        // may be null, which submit checks.
        account = (Account) TemporaryData.get(Account.class.getName());
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_register_person_info);
        nicknameEdit = (EditText) findViewById(R.id.et_person_nickname);
        birthdayEdit = (EditText) findViewById(R.id.et_person_birthday);
        locationEdit = (EditText) findViewById(R.id.et_person_location);
        genderGroup = (RadioGroup) findViewById(R.id.rg_person_gender);
        submitButton = (Button) findViewById(R.id.btn_person_submit);
    }

    @Override
    protected void postInitUI() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_person_submit) {
            submit();
        }
    }

    private void submit() {
        // With no stored account there is nothing to register, so the screen just closes.
        if (account == null) {
            finish();
            return;
        }
        String nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ErrorMessages.showErrorToast(this, AccountUtils.CODE_NICKNAME_EMPTY);
            return;
        }
        // The birthday text is parsed with DateUtils.DATE_PATTERN, and whatever parse returns is
        // stored as is.
        Date birthday = DateUtils.parse(birthdayEdit.getText().toString().trim(), DateUtils.DATE_PATTERN);
        account.setNickname(nickname);
        // Anything other than the female button counts as male, including the case where no button
        // is checked and the id is -1.
        account.setMale(genderGroup.getCheckedRadioButtonId() != R.id.rb_person_female);
        account.setBirthday(birthday);
        account.setLocation(locationEdit.getText().toString().trim());

        // An account without a phone number is registered by e-mail, and any phone number selects
        // the phone task.
        BaseCloudTask task = TextUtils.isEmpty(account.getPhone()) ? new EmailRegisterTask(account)
                : new PhoneRegisterTask(account);
        task.setProgressHandler(new CustomDialogProgress(this));
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                // Code 0 means success. Only then is the login started; the button stays disabled
                // until signIn ends or showError runs.
                if (result.getCode() == 0) {
                    signIn();
                } else {
                    showError(result);
                }
            }
        });
        // Disabled before execute so that a second tap cannot start another registration while
        // this one runs.
        submitButton.setEnabled(false);
        task.execute();
    }

    /**
     * Signs the registered account in, then opens the choice of devices.
     */
    private void signIn() {
        EventBus.getDefault().post(AccountProxy.LoginEvent.create(account, new OnCompleteListener() {
            @Override
            public void onComplete(int state, Object result) {
                if (isFinishing()) {
                    return;
                }
                if (state == 0) {
                    // Saving null under the same key clears the stored account once it is signed
                    // in.
                    TemporaryData.save(Account.class.getName(), null);
                    startActivity(new Intent(RegisterPersonInfoActivity.this, RegisterDeviceActivity.class));
                    finish();
                } else {
                    // A result that is not a TaskResult is wrapped with a null message, so
                    // showError falls back to the toast for the state code.
                    showError(result instanceof TaskResult ? (TaskResult) result : new TaskResult(state, null));
                }
            }
        }));
    }

    private void showError(TaskResult result) {
        submitButton.setEnabled(true);
        if (TextUtils.isEmpty(result.getMessage())) {
            ErrorMessages.showErrorToast(this, result.getCode());
        } else {
            ToastUtil.show(this, result.getMessage());
        }
    }
}
