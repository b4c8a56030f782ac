/*
 * Lets the user view and edit a list of health conditions as checkboxes and submit the answers.
 * preLoadData fetches the list with a QAHealthSubmitTask, caches it in AccountPreferences and
 * fills the ListView through setupList, so initUI must have found bodyStateList before that task
 * returns. Item taps flip a checkbox and store Y or N in the matching QAHealth, which makes
 * healthList the state shared by load, edit and save. The confirm button turns the list into a
 * JSON object and sends it with a second task, finishing with RESULT_OK on success.
 */
package com.sellarel.cloud.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.QAHealthSubmitTask;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.setting.adapter.IllnessAdapter;
import com.sellarel.cloud.setting.viewholder.IllnessViewHolder;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.profile.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingChangeBodyStateActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Fetches the current answers. It is started once, from preLoadData.
     */
    private QAHealthSubmitTask loadTask;

    /**
     * Kept so that a confirm tap while a save is still running is ignored.
     */
    private QAHealthSubmitTask saveTask;

    private Account account;

    private ListView bodyStateList;

    private IllnessAdapter adapter;

    /**
     * Filled by the load task and null until it succeeds. Item clicks edit it in place before
     * saving.
     */
    private List<QAHealth> healthList;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView actionTitle = (TextView) v.findViewById(R.id.actionbar_title);
        actionTitle.setText(com.sellarel.mcloud.rafy.R.string.actionbar_title_setting_body_state);

        ImageButton actionLeft = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        actionLeft.setOnClickListener(this);

        ImageButton actionRight = (ImageButton) v.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionRight.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        actionRight.setOnClickListener(this);
        actionBar.setCustomView(v, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    protected void preLoadData(Bundle savedInstance) {
        super.preLoadData(savedInstance);
        // The current account's access token is passed to both the load and the save task.
        account = AccountProxy.getInstance().getCurrentAccount();

        loadTask = new QAHealthSubmitTask(account.getAccessToken(), null, null, null, true, "sick_");
        loadTask.setProgressHandler(new CustomDialogProgress(this, getString(com.sellarel.mcloud.rafy.R.string.punlic_personal_loading)));
        loadTask.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                super.onPostExecute(taskId, result);
                // Any non-zero error code shows an error dialog and closes the screen instead of
                // building the list.
                if (result.getErrorCode() != 0) {
                    ErrorDialogManager.showErrorDialog(SettingChangeBodyStateActivity.this, 15, result.getErrorCode(), true);
                    finish();
                    return;
                }
                healthList = QAHealth.createQAHealthList((JsonResponse) result);
                // The fetched list is cached before any edits, so the cache holds the loaded
                // answers if the user cancels.
                AccountPreferences.getInstance().putHealthProfiles(healthList);
                setupList();
            }
        });
        loadTask.execute();

    }

    @Override
    protected void preInitUI() {
        initActionBar();
    }

    @Override
    protected void initUI() {
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_setting_change_bodystate);
        bodyStateList = (ListView) findViewById(com.sellarel.mcloud.rafy.R.id.list_body_state);
    }

    private void setupList() {
        adapter = new IllnessAdapter(this, healthList);
        bodyStateList.setAdapter(adapter);
        bodyStateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is read as its IllnessViewHolder, and toggling its checkbox keeps
                // view and model in step. For example, an unchecked row becomes checked and its
                // QAHealth gets Y.
                IllnessViewHolder holder = (IllnessViewHolder) view.getTag();
                holder.checkBox.toggle();
                boolean isChecked = holder.checkBox.isChecked();
                QAHealth health = healthList.get(position);
                if (isChecked) {
                    health.setProfileidValue("Y");
                } else {
                    health.setProfileidValue("N");
                }
            }

        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            saveBodyState();
        }
    }

    private void saveBodyState() {
        // A new save starts only when none exists or the last one is not RUNNING, that is, pending
        // or finished.
        if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            String json = buildAnswerJson(healthList);
            saveTask = new QAHealthSubmitTask(account.getAccessToken(), json, null);
            saveTask.setProgressHandler(new CustomDialogProgress(this, getString(com.sellarel.mcloud.rafy.R.string.punlic_personal_change)));
            saveTask.setListener(new TaskListener() {
                @Override
                public void onPostExecute(int taskId, TaskResult result) {
                    // On failure the dialog shows and the screen stays open with the user's edits,
                    // so the save can be tried again.
                    if (result.getErrorCode() != 0) {
                        ErrorDialogManager.showErrorDialog(SettingChangeBodyStateActivity.this, 15, result.getErrorCode(), true);
                        return;
                    }
                    // Only a successful save writes the edited list to the cache, replacing the
                    // copy stored on load.
                    AccountPreferences.getInstance().putHealthProfiles(healthList);
                    ToastUtil.show(SettingChangeBodyStateActivity.this, getString(com.sellarel.mcloud.rafy.R.string.personal_change_success));
                    // RESULT_OK tells the caller that the body state was changed.
                    SettingChangeBodyStateActivity.this.setResult(RESULT_OK);
                    SettingChangeBodyStateActivity.this.finish();
                }
            });
            saveTask.execute();
        }

    }

    /**
     * Maps each QAHealth to one key/value pair; for example, two entries with values Y and N give
     * an object with those two keys. A null or empty list returns null, and a repeated key keeps
     * its last value because JSONObject.put overwrites.
     */
    private String buildAnswerJson(List<QAHealth> healthList) {
        String json = null;
        try {
            if (healthList != null && healthList.size() > 0) {
                JSONObject object = new JSONObject();
                for (QAHealth health : healthList) {
                    object.put(health.getProfileidKey(), health.getProfileidValue());
                }
                json = object.toString();

            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the method then returns null.
            e.printStackTrace();
        }
        return json;
    }

}
