/*
 * Shows a health questionnaire as a list and submits the answers. loadQAHealthList runs
 * QAHealthSubmitTask without answers. When that returns a non-empty list, it stores the list,
 * type, id, completion flag and callback in TemporaryData and then starts this activity.
 * preLoadData reads those values back and builds the adapter, and initUI shows the list or
 * finishes with a toast when there is none. The OK button sends the adapter's content back through
 * the same task type via answerQAHealthList, with the stored type, id and flag. On success it
 * copies profile values from TemporaryData into the current account and then calls the stored
 * callback. loadQAlist fetches the list but hands it straight to a callback instead of opening the
 * screen.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.QAHealthSubmitTask;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.adapter.QAHealthAdapter;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康问卷页面
 */
public class QAHealthActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Keys written by loadQAHealthList and read by preLoadData; the two must stay in step.
     */
    public static final String KEY_QA_LIST = "key_qa_list";
    public static final String KEY_QA_TYPE = "key_qa_type";
    public static final String KEY_QA_OTHER_ID = "key_qa_other_id";
    public static final String KEY_QA_FULL = "key_qa_full";
    public static final String KEY_QA_CALLBACK = "key_qa_callback";
    /**
     * Default title, replaced in preLoadData when "webview_title" is present in TemporaryData.
     */
    private String title = CloudApplication.getResString(R.string.health_assessment);
    private List<QAHealth> qaList;
    private String qaType;
    private Integer qaOtherId;
    private Boolean isComplete;
    /**
     * Listener carried over from loadQAHealthList through TemporaryData and called after a
     * successful submit.
     */
    private OnCompleteListener callback;

    private QAHealthAdapter adapter;
    private ListView lv;

    public static void callMe(Context context) {
        context.startActivity(new Intent(context, QAHealthActivity.class));
    }

    /**
     * 初始化actionbar
     */
    @SuppressLint("InlinedApi")
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);

        TextView titleView = (TextView) view.findViewById(R.id.actionbar_title);
        titleView.setText(title);

        ImageButton left = (ImageButton) view.findViewById(R.id.actionbar_left);
        left.setImageResource(R.drawable.public_ic_back);
        left.setOnClickListener(this);

        ImageButton right = (ImageButton) view.findViewById(R.id.actionbar_right);
        right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        right.setOnClickListener(this);

        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the Toolbar's content insets so the custom view fills the bar; the cast expects
        // the parent to be a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        if (TemporaryData.containsKey("webview_title"))
            title = (String) TemporaryData.get("webview_title");

        if (TemporaryData.containsKey(KEY_QA_LIST)) {
            // The adapter is built only from a non-null list; without one, adapter stays null and
            // initUI finishes the activity.
            qaList = (List<QAHealth>) TemporaryData.get(KEY_QA_LIST);
            if (qaList != null) {
                adapter = new QAHealthAdapter(this);
                adapter.setContent(qaList);
            }
        }

        // Fields whose keys are absent stay null and are passed to the submit task unchanged.
        if (TemporaryData.containsKey(KEY_QA_TYPE))
            qaType = (String) TemporaryData.get(KEY_QA_TYPE);

        if (TemporaryData.containsKey(KEY_QA_OTHER_ID))
            qaOtherId = (Integer) TemporaryData.get(KEY_QA_OTHER_ID);

        // loadQAHealthList stores the caller's completion flag under this key, which may be null.
        if (TemporaryData.containsKey(KEY_QA_FULL))
            isComplete = (Boolean) TemporaryData.get(KEY_QA_FULL);

        if (TemporaryData.containsKey(KEY_QA_CALLBACK))
            callback = (OnCompleteListener) TemporaryData.get(KEY_QA_CALLBACK);

    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        initActionbar();
        setContentView(R.layout.activity_qahealth_setting);
        lv = (ListView) findViewById(R.id.lv_qa);

    }

    @Override
    protected void initUI() {
        super.initUI();
        // No adapter means no questionnaire was handed over, so a failure toast is shown and the
        // screen closes.
        if (adapter != null)
            lv.setAdapter(adapter);
        else {
            ToastUtil.show(getApplicationContext(), getString(R.string.pull_questionnaire_failure));
            finish();
        }
    }

    @Deprecated
    public static void loadQAlist(final Context context, final String qaType, final Integer otherId,
                                  final Boolean isComplete, final OnCompleteListener callback) {
        // Fetch-only variant: it shows no progress dialog and passes the result to the callback on
        // every code instead of opening the screen.
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        final QAHealthSubmitTask qaQuestionsTask = new QAHealthSubmitTask(accessToken, qaType, null, otherId,
                isComplete);
        qaQuestionsTask.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskCode, TaskResult result) {
                super.onPostExecute(taskCode, result);
                List<QAHealth> list = null;
                // Code 0 parses the list; code 10001 shows a failure toast and then falls into the
                // default error toast.
                switch (result.getCode()) {
                    case 0:
                        JsonResponse qaQuestionsResponse = (JsonResponse) result;
                        list = QAHealth.createQAHealthList(qaQuestionsResponse);
                        break;

                    case 10001:
                        ToastUtil.show(context, context.getResources().getString(R.string.pull_questionnaire_failure));
                        // fall through: the error toast is shown as well
                    default:
                        ErrorDialogManager.showErrorToast(context, 13,
                                result.getCode());
                        break;
                }
                // The callback runs for every result code; list is non-null only for code 0.
                if (callback != null) {
                    callback.onComplete(result.getCode(), list);
                }
            }
        });
        qaQuestionsTask.execute();
    }

    public static void loadQAHealthList(final Context context, final String qaType, final Integer otherId, final Boolean isComplete, final OnCompleteListener callback) {

        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        final QAHealthSubmitTask qaQuestionsTask = new QAHealthSubmitTask(accessToken, qaType, null, otherId, isComplete);

        // A loading dialog is attached as the task's progress handler while the questionnaire is
        // fetched.
        qaQuestionsTask.setProgressHandler(new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading)));
        qaQuestionsTask.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskCode, TaskResult result) {
                super.onPostExecute(taskCode, result);
                List<QAHealth> list;
                switch (result.getCode()) {
                    case 0:
                        JsonResponse qaQuestionsResponse = (JsonResponse) result;
                        list = QAHealth.createQAHealthList(qaQuestionsResponse);
                        // Only a non-empty list opens the screen; an empty or null list reports
                        // code 0 with null to the callback.
                        if (list != null && list.size() > 0) {
                            TemporaryData.save(KEY_QA_LIST, list);
                            TemporaryData.save(KEY_QA_TYPE, qaType);
                            TemporaryData.save(KEY_QA_OTHER_ID, otherId);
                            TemporaryData.save(KEY_QA_FULL, isComplete);
                            TemporaryData.save(KEY_QA_CALLBACK, callback);
                            QAHealthActivity.callMe(context);
                        } else {
                            if (callback != null)
                                callback.onComplete(result.getCode(), null);
                        }
                        break;

                    // On error codes this method shows toasts only and never calls the callback.
                    case 10001:
                        ToastUtil.show(context, context.getResources().getString(R.string.pull_questionnaire_failure));
                        // fall through: the error toast is shown as well
                    default:
                        ErrorDialogManager.showErrorToast(context, 13, result.getCode());
                        break;
                }

            }
        });
        qaQuestionsTask.execute();

    }

    /**
     * Logs each answer as key:value, or a single line when the list is null.
     */
    private void print(List<QAHealth> answers) {
        if (answers == null) {
            FrameworkLog.logDebug(QAHealthActivity.class.getSimpleName(), "empty answers.");
        } else {
            for (QAHealth qaHealth : answers) {
                FrameworkLog.logDebug(QAHealthActivity.class.getSimpleName(), qaHealth.getProfileidKey() + ":" + qaHealth.getProfileidValue());
            }
        }
    }

    /**
     * 提交健康问卷结果
     */
    public void answerQAHealthList(final Context context, final List<QAHealth> answers, final String qaType, final Integer otherId, final Boolean isComplete,
                                   final OnCompleteListener callback) {
        print(answers);
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Same task class as the fetch, but this time it carries the answer list.
        final QAHealthSubmitTask qaQuestionsTask = new QAHealthSubmitTask(accessToken, qaType, answers, otherId, isComplete);
        qaQuestionsTask.setProgressHandler(new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading)));
        qaQuestionsTask.setListener(new TaskListener() {

            @Override
            public void onPostExecute(int taskCode, TaskResult result) {
                super.onPostExecute(taskCode, result);
                switch (result.getCode()) {
                    case 0: {
                        // The local account is updated before the callback runs, so the listener
                        // already sees the new values.
                        doUpdateAccountInfo();
                        JsonResponse jsonResponse = (JsonResponse) result;
                        JSONObject submitJson = jsonResponse.getJson();

                        // getInt runs only when "count" is present and not JSON null; a
                        // JSONException is only printed and does not stop the success path.
                        if (submitJson.has("count") && !submitJson.isNull("count")) {
                            try {
                                submitJson.getInt("count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (callback != null)
                            callback.onComplete(result.getCode(), null);

                        break;
                    }

                    // Code 10001 shows the submit-failure toast and falls through to the error
                    // toast; failures never call the callback.
                    case 10001:
                        ToastUtil.show(getApplicationContext(), context.getResources().getString(R.string.pull_questionnaire_submit));
                        // fall through: the error toast is shown as well
                    default:
                        ErrorDialogManager.showErrorToast(context, 13,
                                result.getCode());
                        break;
                }

            }
        });
        qaQuestionsTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left: {
                this.finish();
                break;
            }
            case R.id.actionbar_right: {
                // Submits the adapter's current content with the type, id, flag and callback
                // loaded in preLoadData.
                answerQAHealthList(this, adapter.getContent(), qaType, qaOtherId, isComplete, callback);
                break;
            }
        }

    }

    /**
     * 更新本地账户的信息
     */
    private void doUpdateAccountInfo() {
        // Each value is read from TemporaryData; null or empty values are skipped below.
        String tall = (String) TemporaryData.get("tall");
        String weight = (String) TemporaryData.get("weight");
        String birthday = (String) TemporaryData.get("birthday");
        String prebornday = (String) TemporaryData.get("prebornaday");
        String gender = (String) TemporaryData.get("gender");

        try {
            // Every step shares one try block, so any failure here is caught. A null account or an
            // unparsable value stops the update at that point and keeps the fields already set.
            Account account = AccountProxy.getInstance().getCurrentAccount();
            if (!TextUtils.isEmpty(tall))
                account.setTall(Float.valueOf(tall));
            if (!TextUtils.isEmpty(weight))
                account.setWeight(Float.valueOf(weight));
            if (!TextUtils.isEmpty(birthday))
                account.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            if (!TextUtils.isEmpty(prebornday))
                account.setPrebornday(prebornday);
            if (!TextUtils.isEmpty(gender))
                account.setMale(TextUtils.equals("男", gender));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
