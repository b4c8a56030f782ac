/*
 * Lets the user edit a patient's name, the mother's birthday and the expected baby date, then
 * saves them and returns to the host activity. On creation it shows the account's real name at
 * once, then loads the stored profile from HospitalService, which fills the text views and sets up
 * both date pickers. Each picker's listener writes the chosen date into its text view as
 * yyyy-MM-dd. Tapping the edit layout sends two save requests that read those text views. Each
 * success increments pendingCount, and the screen closes only after the second success. The host
 * must be a HisPatientActivity, because onAttach casts the context to it.
 */
package com.sellarel.cloud.hospital.patient;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.PatientProfile;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PatientProfileFragment extends BaseFragment implements View.OnClickListener {
    private HisPatientActivity activity;
    private Account account;
    private EditText nameInput;
    /**
     * Holds the mother's birthday as yyyy-MM-dd text; submitProfile sends whatever this view
     * shows, which may be empty if no profile loaded and no date was picked.
     */
    private TextView birthdayView;
    /**
     * Holds the expected baby date as yyyy-MM-dd text, which submitPreborn sends as-is.
     */
    private TextView prebornView;
    private DatePicker momBirthdayPicker;
    private DatePicker babyBirthdayPicker;
    private LinearLayout editLayout;
    /**
     * Counts successful saves since the last edit click; goBackWhenBothSaved leaves the screen
     * when it reaches 2.
     */
    private int pendingCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // activity, and account is read here so it is ready before onCreateView.
        this.activity = (HisPatientActivity) context;
        this.account = activity.getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting_patient_profile, container, false);
        nameInput = view.findViewById(R.id.patient_name);
        birthdayView = view.findViewById(R.id.patient_birthday);
        prebornView = view.findViewById(R.id.patient_prebornday);
        momBirthdayPicker = view.findViewById(R.id.mom_birthday_picker);
        babyBirthdayPicker = view.findViewById(R.id.baby_birthday_picker);
        editLayout = view.findViewById(R.id.ll_edit_profile);

        onVisible();

        // Shows the account name straight away; loadProfile's response later overwrites these
        // fields if the server returns a profile.
        fillFromAccount();

        // The date pickers are set up only inside this request's callback, so they keep their
        // widget defaults if the profile comes back null.
        loadProfile();
        return view;
    }

    private void fillFromAccount() {
        String name = account.getRealName();
        nameInput.setText(name);
        String birthday = "";
        birthdayView.setText(birthday);
        String preBirthday = "";
        prebornView.setText(preBirthday);
        editLayout.setOnClickListener(this);
    }

    /**
     * A null or malformed input makes SimpleDateFormat.parse throw, and this method rethrows that
     * as an unchecked RuntimeException, so a bad server date aborts the caller.
     */
    private Date parseBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date result = new Date();
        try {
            result = format.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new RuntimeException("Please make sure that the incoming birthday 'YYYY-MM-DD'!");
        }
        return result;
    }

    private void initMomPicker(String birthday) {
        final Calendar calendar = Calendar.getInstance();
        // With no stored birthday the picker starts on the first day of 1995 (Calendar months are
        // zero-based, so 0 is January).
        if (birthday == null) {
            calendar.set(1995, 0, 1);
        } else {
            calendar.setTime(parseBirthday(birthday));
        }
        long now = System.currentTimeMillis();
        // Limits the mother's birthday to between the start of 1900 and the current moment.
        long minTime = new GregorianCalendar(1900, 0, 1).getTimeInMillis();

        DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // DatePicker reports months from 0, so month 2 is written as "03"; %02d pads
                // single-digit days the same way.
                String dateString = String.format("%04d-%02d-%02d", year, month + 1, day);
                birthdayView.setText(dateString);
            }
        };
        momBirthdayPicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), listener);
        momBirthdayPicker.setMinDate(minTime);
        momBirthdayPicker.setMaxDate(now);
    }

    private void initBabyPicker(String babyBirthday) {
        final Calendar babyCalendar = Calendar.getInstance();
        Date babyBirthdayDate = new Date();
        // A null baby date leaves babyBirthdayDate as the current time, so the picker opens on
        // today.
        if (babyBirthday == null) {
        } else {
            babyBirthdayDate = parseBirthday(babyBirthday);
        }

        babyCalendar.setTime(babyBirthdayDate);
        long nowMillis = System.currentTimeMillis();

        DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                String dateString = String.format("%04d-%02d-%02d", year, month + 1, day);
                prebornView.setText(dateString);
            }
        };
        babyBirthdayPicker.init(babyCalendar.get(Calendar.YEAR),
                babyCalendar.get(Calendar.MONTH), babyCalendar.get(Calendar.DAY_OF_MONTH), listener);
        // The picker accepts dates from now up to 300 days ahead: 30*24*60*60*10 is 25,920,000,
        // which fits in an int, and multiplying by 1000L widens it to 25,920,000,000 ms before it
        // could overflow.
        babyBirthdayPicker.setMinDate(nowMillis);
        babyBirthdayPicker.setMaxDate(nowMillis + 30 * 24 * 60 * 60 * 10 * 1000L);
    }

    @Override
    protected void onVisible() {
        // Replaces the action bar with a custom view that has a back button and a title; the right
        // button is hidden, and clicks on both buttons go to onClick.
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        final View customActionBarView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        // 为自定义View里面的控件赋值
        ImageButton left = (ImageButton) customActionBarView.findViewById(R.id.actionbar_left);
        TextView centers = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
        ImageButton right = (ImageButton) customActionBarView.findViewById(R.id.actionbar_right);
        left.setImageResource(R.drawable.public_ic_back);
        right.setVisibility(View.GONE);
        centers.setTextColor(0xffffffff);
        centers.setText("准妈妈信息");
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        actionBar.setCustomView(customActionBarView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Remove the toolbar's content insets around the custom view
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            // Assumes the custom view's parent is a Toolbar; removing its content insets lets the
            // custom view fill the whole bar width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.actionbar_left) {
            activity.goBack();
        } else if (id == R.id.ll_edit_profile) {
            // The count is reset before both requests so that each success counts once toward the
            // two that goBackWhenBothSaved waits for.
            pendingCount = 0;
            // Both requests run at the same time, and each one reads the current text of the views
            // when it is built.
            submitPreborn();
            submitProfile();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadProfile() {
        addSubscription(HospitalService.getProfile(activity.getAccount().getAccessToken())
                .subscribe(new ProgressSubScribe(activity) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((PatientProfile) o);
                    }

                    // Overriding onNext and calling handleResult lets super.onNext receive the
                    // typed profile after the cast.
                    public void handleResult(PatientProfile patientProfile) {
                        super.onNext(patientProfile);
                        if (patientProfile != null) {
                            // A non-null nickname takes priority over the registered name.
                            String name = patientProfile.nickName != null ? patientProfile.nickName : patientProfile.name;
                            nameInput.setText(name);
                            String birthday = patientProfile.birthday;
                            birthdayView.setText(birthday);
                            String preBirthday = patientProfile.babyBirthday;
                            prebornView.setText(preBirthday);
                            // A stored date that is not yyyy-MM-dd makes parseBirthday throw
                            // inside this callback.
                            initMomPicker(birthday);
                            initBabyPicker(preBirthday);
                        }
                    }
                }));
    }

    private void submitProfile() {
        Account account = activity.getAccount();
        String nickName = nameInput.getText().toString();
        // The sex sent with every profile update is a fixed constant, not user input.
        String sex = "女";
        String birthday = birthdayView.getText().toString();
        addSubscription(HospitalService.editProfile(account.getAccessToken(), nickName, sex, birthday)
                .subscribe(new ResultDispatchSubscriber(activity) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseHisResult) o);
                    }

                    public void handleResult(BaseHisResult o) {
                        goBackWhenBothSaved();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows a toast and does not increment pendingCount, so the
                        // screen stays open until the next click starts a fresh pair of requests.
                        super.onError(e);
                        ToastUtil.show(PatientProfileFragment.this.getActivity(), "设置准妈妈生日失败");
                    }
                }));
    }

    private void submitPreborn() {
        Account account = activity.getAccount();
        String realName = nameInput.getText().toString();
        String preBornDay = prebornView.getText().toString();
        addSubscription(HospitalService.editBaby(account.getAccessToken(), realName, preBornDay)
                .subscribe(new ResultDispatchSubscriber(activity) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseHisResult[]) o);
                    }

                    public void handleResult(BaseHisResult[] o) {
                        goBackWhenBothSaved();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtil.show(PatientProfileFragment.this.getActivity(), "设置预产期失败");
                    }
                }));
    }

    // Leaves the screen once both profile updates have succeeded
    private void goBackWhenBothSaved() {
        // If only one request succeeds, the count stays at 1 and the screen does not close; the
        // next edit click resets it to 0.
        pendingCount++;
        if (pendingCount == 2) {
            activity.goBack();
        }
    }
}
