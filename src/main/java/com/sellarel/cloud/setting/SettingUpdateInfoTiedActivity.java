/*
 * Edits one text field of an account, chosen by a type string, and saves the whole account through
 * a profile update task. preLoadData reads the type and the account from the intent. initUI fills
 * the single input from read(), and save writes the trimmed text back through the matching setter.
 * read and save must list the same types, because an unknown type falls through to the real name
 * in both. On success a property change tells listeners that the account changed.
 */
package com.sellarel.cloud.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;

/**
 * Edits one bound field of an account (under "key_type", named as its getter: "realName", "phone2",
 * "IDCard", "email2", "location") and saves the account to the server. Without an account extra,
 * the field is the signed-in account's.
 */
public class SettingUpdateInfoTiedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected so a subclass can fix the field after calling super.preLoadData, as
     * SettingChangeAddressActivity does with "location".
     */
    protected String type;
    private Account account;
    private EditText valueEdit;

    public static void start(Context context, String type, Account account) {
        Intent intent = new Intent(context, SettingUpdateInfoTiedActivity.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_account", (java.io.Serializable) account);
        context.startActivity(intent);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("key_type");
        account = (Account) getIntent().getSerializableExtra("key_account");
        if (account == null) {
            account = AccountProxy.getInstance().getCurrentAccount();
        }
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_setting_update_info_tied);
        ActionBar actionBar = getSupportActionBar();
        View v = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        ((TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(R.string.setting_update_info);
        ImageButton actionLeft = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionLeft.setImageResource(R.drawable.public_ic_back);
        actionLeft.setOnClickListener(this);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        valueEdit = (EditText) findViewById(R.id.et_update_info);
        // Prefills the input with the value read for the current type, so the user edits the
        // existing value rather than retyping it.
        valueEdit.setText(read());
        findViewById(R.id.btn_update_info_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.btn_update_info_save) {
            save();
        }
    }

    /**
     * Maps type to a getter. Any type not listed returns the real name: null, "realName" and even
     * "phone" (without the 2) all read getRealName.
     */
    private String read() {
        if ("IDCard".equals(type)) {
            return account.getIDCard();
        } else if ("phone2".equals(type)) {
            return account.getPhone2();
        } else if ("email2".equals(type)) {
            return account.getEmail2();
        } else if ("location".equals(type)) {
            return account.getLocation();
        }
        return account.getRealName();
    }

    /**
     * Stores the trimmed text even when it is empty, so clearing the input saves an empty value
     * for that field.
     */
    private void save() {
        String value = valueEdit.getText().toString().trim();
        // These branches mirror read(). A type added there must be added here too, or its edits
        // would be written to the real name.
        if ("IDCard".equals(type)) {
            account.setIDCard(value);
        } else if ("phone2".equals(type)) {
            account.setPhone2(value);
        } else if ("email2".equals(type)) {
            account.setEmail2(value);
        } else if ("location".equals(type)) {
            account.setLocation(value);
        } else {
            account.setRealName(value);
        }
        TaskLauncher.startProfileUpdate(this, account, new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                super.onPostExecute(taskId, result);
                // A result that arrives after the screen has started closing skips the refresh
                // event as well as the toast.
                if (isFinishing()) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    // Fired only after a successful update, so listeners for
                    // property_refresh_account learn that the account changed. Both values are
                    // passed as null.
                    PropertyCenter.getInstance().firePropertyChange("property_refresh_account", null, null);
                    ToastUtil.show(SettingUpdateInfoTiedActivity.this, R.string.lastset_saved);
                    finish();
                } else {
                    // A failure shows a toast for the error code and keeps the screen open for
                    // another try.
                    ErrorMessages.showErrorToast(SettingUpdateInfoTiedActivity.this, result.getErrorCode());
                }
            }
        });
    }
}
