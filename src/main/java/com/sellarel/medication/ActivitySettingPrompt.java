/*
 * Lets the user turn the account's medicine alarm and medicine push reminders on or off, and saves
 * both together. The account travels in the launching intent and is read back before the views are
 * built. It then sets the starting state of the two switches. The title bar's right text sends
 * both switch states to the server; only on a zero result code are they written back to the
 * account as "Y" or "N" and the screen closed. The back button closes without sending anything.
 */
package com.sellarel.medication;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.rx.MedicationSubscriber;

import java.io.Serializable;

/**
 * The account's medicine reminder settings: the alarm clock and the push message at medicine
 * time (/api/profileEdit medicine_clock, medicine_push).
 */
public class ActivitySettingPrompt extends BaseMedicationActivity implements View.OnClickListener {

    private CompoundButton clockSwitch;
    private CompoundButton pushSwitch;

    public static void start(Context context, Account account) {
        Intent starter = new Intent(context, ActivitySettingPrompt.class);
        // The key must match the one preLoadData reads back below.
        starter.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(starter);
    }

    @Override
    protected void preLoadData(android.os.Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // initViews dereferences account, so it has to be set here, before the views are built.
        account = (Account) getIntent().getSerializableExtra("Account:current_account");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_medication_setting_prompt);
        clockSwitch = (CompoundButton) findViewById(R.id.sw_medicine_clock);
        pushSwitch = (CompoundButton) findViewById(R.id.sw_medicine_push);
        // Comparing from the literal side turns null, or any value other than exactly "Y", into
        // off without throwing.
        clockSwitch.setChecked("Y".equals(account.getMedicationClock()));
        pushSwitch.setChecked("Y".equals(account.getMedicationPush()));
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.medication_setting_prompt_title);
        TextView save = (TextView) findViewById(R.id.actionbar_right);
        save.setText(R.string.action_complete);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.actionbar_right) {
            save();
        }
    }

    private void save() {
        // The states are copied into finals so the account later gets the same values that were
        // sent, even if a switch is flipped while the request is in flight.
        final boolean clock = clockSwitch.isChecked();
        final boolean push = pushSwitch.isChecked();
        addSubscription(MedicationRequests.updateProfileSettings(account.getAccessToken(), clock, push)
                .subscribe(new MedicationSubscriber(this) {
                    @Override
                    public void onNext(Object o) {
                        onSaved((TaskResult) o);
                    }

                    public void onSaved(TaskResult result) {
                        // On a non-zero code the account is left as it was and the screen stays
                        // open, so the user can press save again.
                        if (result.getCode() == 0) {
                            account.setMedicationClock(clock ? "Y" : "N");
                            account.setMedicationPush(push ? "Y" : "N");
                            finish();
                        }
                    }
                }));
    }
}
