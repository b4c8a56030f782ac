/*
 * A profile completion screen for a user who arrives through the bridge. It edits the BridgeData
 * held by BridgeProxy in place and pre-fills nickname, birthday and gender from it. The user can
 * then pick a birthday from a dialog and set a password. On Next the input is validated, written
 * back into BridgeData, checked again with AccountUtils.register, and sent with
 * ProfileUpdateTask2. On success BridgeProxy.openMeasure starts measurement and posts a
 * BridgeEvent, which this screen receives through EventBus and uses to finish itself. Going back
 * posts BridgeResultEvent 10003. EventBus registration starts in onStart and ends in onDestroy.
 */
package com.sellarel.cloud.bridge;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.task.ProfileUpdateTask2;
import com.sellarel.cloud.bridge.model.BridgeData;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.Gender;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 第三方用户完善信息界面
 */

public class ThirdPerfectActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * This is the proxy's own instance, not a copy, so every putValue here also changes the
     * session that openMeasure and syncAccount read later.
     */
    private BridgeData bridgeData;
    private RadioGroup genderGroup;
    /**
     * Stays null until the prefill below or a radio change sets it, and validateProfile receives
     * that null when neither has happened.
     */
    private String gender = null;
    private CleanableEditText nicknameEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private TextView birthdayView;
    private Button nextButton;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // getData builds an empty BridgeData when no session exists, so the fields below may
        // simply start blank.
        bridgeData = BridgeProxy.getInstance().getData();
        if (bridgeData == null) {
            finish();
        }
    }

    @Override
    protected void preInitUI() {
        ActionBar actionbar = getSupportActionBar();

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);

        View customview = LayoutInflater.from(this).inflate(
                R.layout.custom_actionbar_with_image, null);
        ((TextView) customview.findViewById(R.id.actionbar_title))
                .setText(com.sellarel.mcloud.rafy.R.string.action_title_register_personinfo);
        ImageView leftView = (ImageView) customview
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        // The back arrow in the custom action bar is handled in onClick as actionbar_left.
        leftView.setOnClickListener(this);

        actionbar.setCustomView(customview, layout);

        actionbar.setDisplayOptions(Gravity.CENTER_VERTICAL);
        actionbar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar, and its content insets are set to zero so
        // the custom title can use the full width. This is skipped when the view is not yet
        // attached.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar pauonParent = (Toolbar) actionbar.getCustomView().getParent();
            pauonParent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_bind_perfect_information);
        nextButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.btn_next);
        nicknameEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_nickname);
        birthdayView = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.edit_birthday);
        genderGroup = ((RadioGroup) findViewById(com.sellarel.mcloud.rafy.R.id.radiogroup_gender));
        passwordEdit = (EditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_password);
        passwordAgainEdit = (EditText) findViewById(com.sellarel.mcloud.rafy.R.id.ce_edit_password_again);

        // Birthday and nickname come from the session values that login copied from the token
        // response.
        birthdayView.setText(bridgeData.getValue("birthday"));
        nicknameEdit
                .setText(bridgeData.getValue("nickname"));
        // The radio button is checked here before postInitUI attaches the change listener, so that
        // listener does not fire. That is why gender is also set directly. A stored value matching
        // neither case leaves gender null and no button checked.
        if (TextUtils.equals("",
                bridgeData.getValue("gender"))) {
            gender = "";
            genderGroup.check(com.sellarel.mcloud.rafy.R.id.radio_male);

        } else if (TextUtils.equals("",
                bridgeData.getValue("gender"))) {
            gender = "";
            genderGroup.check(com.sellarel.mcloud.rafy.R.id.radio_female);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, and onStart runs again after each
        // restart, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void postInitUI() {
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changes made by the user store locale gender strings from Gender, not the values
                // used in the prefill comparison.
                if (checkedId == com.sellarel.mcloud.rafy.R.id.radio_female) {
                    gender = Gender.getFemaleLocale();
                } else if (checkedId == com.sellarel.mcloud.rafy.R.id.radio_male) {
                    gender = Gender.getMaleLocale();
                }
            }
        });
        nextButton.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar back arrow only posts cancel result 10003. Unlike the back key, it does not
        // finish this screen.
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            EventBus.getDefault().post(
                    new BridgeResultEvent(10003));
        } else if (id == com.sellarel.mcloud.rafy.R.id.btn_next) {
            // 1.验证边界：
            int errorcode = AccountUtils.validateProfile(nicknameEdit
                    .getText().toString().trim(), birthdayView.getText()
                    .toString(), gender);
            // validateProfile returns 0 when the trimmed nickname, birthday text and gender pass.
            // Any other code is shown in an error dialog of category 10.
            if (errorcode == 0) {
                submitRegistration();
            } else {
                ErrorDialogManager.showErrorDialog(this,
                        10, errorcode, true);
            }
        } else if (id == com.sellarel.mcloud.rafy.R.id.edit_birthday) {
            showDatePicker(birthdayView);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen, reports the cancel as 10003, and returns true so the
        // default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 提交用户取消事件。
            this.finish();
            EventBus.getDefault().post(
                    new BridgeResultEvent(10003));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showDatePicker(TextView birthdayView) {
        // 先获得TextView上设定的时间。
        String value = birthdayView.getText().toString();
        final Calendar calendar = Calendar.getInstance();
        // An empty birthday field opens the picker at 1960-01-01 (month index 0 is January).
        // Otherwise the shown text is parsed with DateUtils.DATE_FORMAT.
        if (TextUtils.isEmpty(value)) {
            calendar.set(1960, 0, 1);
        } else {
            calendar.setTime(DateUtils.parse(value, DateUtils.DATE_FORMAT));
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dateView = inflater.inflate(com.sellarel.subscribe.R.layout.datepick_content, null);
        final DatePicker datePicker = (DatePicker) dateView
                .findViewById(com.sellarel.subscribe.R.id.data);
        // The range limits apply only on Honeycomb or later: from 1900-01-01 up to the current
        // moment, so a future birthday cannot be picked.
        if (CloudApplication.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            long now = System.currentTimeMillis();
            long limit = new GregorianCalendar(1900, 0, 1).getTimeInMillis();
            // The change listener does nothing. The picked date is read only when the positive
            // button is pressed.
            datePicker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                        }
                    });
            datePicker.setMinDate(limit);
            datePicker.setMaxDate(now);
        }
        builder.setView(dateView);
        builder.setTitle(com.sellarel.mcloud.rafy.R.string.birthday_setting);
        builder.setPositiveButton(com.sellarel.subscribe.R.string.public_submit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // DatePicker months start at zero, hence the +1. Month and day are
                        // zero-padded, so year 1985, month index 2 and day 7 give "1985-03-07",
                        // the yyyy-MM-dd form that submitRegistration parses.
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        StringBuilder smonth = new StringBuilder();

                        smonth.append(datePicker.getYear()).append("-")
                                .append(month > 9 ? month : "0" + month)
                                .append("-").append(day > 9 ? day : "0" + day);

                        ThirdPerfectActivity.this.birthdayView.setText(smonth.toString());
                    }
                });
        // Cancel closes the dialog and leaves the birthday text unchanged.
        builder.setNegativeButton(com.sellarel.subscribe.R.string.public_cancle,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        builder.create().show();
    }

    // 将用户输入的这些信息存储于暂存类，等待最后提交。
    private void saveInput() {
        // The nickname is stored untrimmed, while the password is trimmed. Gender may be stored as
        // null when nothing was chosen.
        bridgeData.putValue("nickname", nicknameEdit.getText()
                .toString());
        bridgeData.putValue("gender", gender);
        bridgeData.putValue("birthday", birthdayView.getText()
                .toString());
        bridgeData.putValue("unecode_password", passwordEdit
                .getText().toString().trim());
    }

    private void submitRegistration() {
        // The button is disabled so a second tap cannot start another request. It is enabled again
        // in both the error path and the task callback.
        nextButton.setClickable(false);
        saveInput();

        // register checks the saved nickname, birthday and gender together with the trimmed
        // password and its confirmation. Both password fields are read again from the views, not
        // from the session.
        int errorcode = AccountUtils.register(bridgeData
                .getValue("nickname"), bridgeData.getValue("birthday"), bridgeData.getValue("gender"), passwordEdit.getText().toString().trim(), passwordAgainEdit.getText().toString().trim());

        if (errorcode == 0) {

            Account account = new Account();
            account.setAccessToken(bridgeData.getValue("access_token"));

            // The pattern matches the picker's output. A ParseException is only printed, and the
            // account is then sent without a birthday.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                account.setBirthday(sdf.parse(bridgeData.getValue("birthday")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            account.setMale(TextUtils.equals("", bridgeData.getValue("gender")) ? true : false);
            account.setPasswordUnEncoded((bridgeData.getValue("unecode_password")));
            account.setNickname(bridgeData.getValue("nickname"));

            // The profile update uses the session's access token, which login or authorization
            // placed there.
            ProfileUpdateTask2 accountProfileSaveTask = new ProfileUpdateTask2(account.getAccessToken(), null, account);
            accountProfileSaveTask.setListener(new TaskListener() {

                @Override
                public void onPostExecute(int taskid, TaskResult result) {
                    super.onPostExecute(taskid, result);
                    if (result.getErrorCode() == 0) {
                        // On success openMeasure syncs the account from the session, starts
                        // measurement and posts a BridgeEvent that finishes this screen.
                        BridgeProxy.getInstance().openMeasure(ThirdPerfectActivity.this, true);
                    } else {
                        ErrorDialogManager.showErrorDialog(ThirdPerfectActivity.this, 10, result.getErrorCode(), true);
                    }
                    nextButton.setClickable(true);
                }
            });
            accountProfileSaveTask.execute();

        } else {
            ErrorDialogManager.showErrorDialog(this,
                    10, errorcode, true);
            nextButton.setClickable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BridgeEvent event) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration lasts until destroy, not just until stop, so a BridgeEvent posted while
        // this screen is hidden behind the measurement screen can still finish it.
        EventBus.getDefault().unregister(this);
    }

}
