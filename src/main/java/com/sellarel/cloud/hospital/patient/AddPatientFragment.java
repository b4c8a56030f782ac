/*
 * Shows a blank form for adding a patient under the signed-in account and submits it through
 * HospitalService. If the server reports no patients yet, the form is pre-filled from the account.
 * The host must be a HisPatientActivity: onAttach casts the context, and later steps read the
 * account and the passed-in patient from it. onCreateView binds the inputs, installs the custom
 * action bar, clears the form and then starts the patient-list request, whose reply may fill the
 * cleared fields. Tapping the add row checks the required fields, sends the add request, and on
 * success returns the new patient as the activity result and finishes the activity.
 */
package com.sellarel.cloud.hospital.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rx.ProgressSubScribe;

public class AddPatientFragment extends BaseFragment implements View.OnClickListener {

    private HisPatientActivity activity;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText idCardInput;
    private EditText hospitalIdInput;
    private CheckBox defaultPatientCheck;
    private LinearLayout addPatientLayout;
    private HisPatientList.Patient patient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host, and every later step relies on
        // this reference.
        activity = (HisPatientActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the HIS_PATIENT extra the activity unpacked; it is null when the activity was
        // started without one.
        patient = activity.getPatient();
        View rootView = inflater.inflate(R.layout.activity_setting_patient_add, container, false);
        // 表单填写
        nameInput = (EditText) rootView.findViewById(R.id.patient_name);
        phoneInput = (EditText) rootView.findViewById(R.id.patient_phone);
        idCardInput = (EditText) rootView.findViewById(R.id.patient_id_card);
        hospitalIdInput = (EditText) rootView.findViewById(R.id.patient_hospital_id);
        defaultPatientCheck = (CheckBox) rootView.findViewById(R.id.cb_default_patient);
        addPatientLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_patient);

        // The fragment calls onVisible itself, so the action bar is rebuilt each time the view is
        // created and its buttons report to this fragment's onClick.
        onVisible();
        // The form is cleared before the asynchronous list request starts, so a pre-fill from the
        // account arrives after the reset and is not wiped by it.
        resetForm();
        checkExistingPatients();
        return rootView;
    }

    private void resetForm() {
        // 重置表单
        nameInput.setText("");
        phoneInput.setText("");
        idCardInput.setText("");
        hospitalIdInput.setText("");
        defaultPatientCheck.setChecked(false);
        nameInput.requestFocus();
        // The add row gets its click listener only here, so submitting is possible only after the
        // form has been reset.
        addPatientLayout.setOnClickListener(this);
    }

    private void fillFromAccount() {
        // If the activity holds no account, nothing is filled and the form stays blank.
        Account account = activity.getAccount();
        if (account != null) {
            nameInput.setText(account.getRealName());
            phoneInput.setText(account.getPhone());
            idCardInput.setText(account.getIDCard());
            // 添加第一个病人，默认是默认病人，可修改
            defaultPatientCheck.setChecked(true);
            nameInput.requestFocus();
        }
    }

    @Override
    protected void onVisible() {
        ActionBar mActionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customActionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        ImageButton left = (ImageButton) customActionBarView.findViewById(R.id.actionbar_left);
        TextView actionBarTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
        ImageButton right = (ImageButton) customActionBarView.findViewById(R.id.actionbar_right);
        left.setImageResource(R.drawable.public_ic_back);
        right.setVisibility(View.GONE);
        actionBarTitle.setTextColor(Color.WHITE);
        actionBarTitle.setText("就诊人详情");
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        mActionBar.setCustomView(customActionBarView, layout);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The cast assumes the custom view's parent is a Toolbar; zeroing its content insets lets
        // the custom bar span the full width.
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
            Toolbar toolbar = (Toolbar) mActionBar.getCustomView().getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the add row are handled; the right button is hidden, and any
        // other id is ignored.
        int viewId = v.getId();
        if (viewId == R.id.actionbar_left) {
            activity.finish();
        } else if (viewId == R.id.ll_add_patient) {
            submitPatient();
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


    /**
     * 如果还没有就诊人，就用账号里的信息填进去
     */
    private void checkExistingPatients() {
        // The account's phone is read without a null check, so the activity must have been given a
        // non-null account.
        addSubscription(HospitalService.getPatients(activity.getAccount().getPhone())
                .subscribe(new ProgressSubScribe<HisPatientList>(activity) {
                    @Override
                    public void onNext(HisPatientList patientList) {
                        super.onNext(patientList);
                        // Only an empty list triggers the pre-fill; if there are existing patients
                        // or the request fails, the form stays blank.
                        if (patientList.isEmpty()) {
                            fillFromAccount();
                        }
                    }
                }));
    }

    /**
     * 添加就诊人
     */
    private void submitPatient() {
        // The account phone identifies the owner of the patient list, while patientPhone is the
        // patient's own number taken from the form.
        String phoneNum = activity.getAccount().getPhone();
        // These are final because the anonymous subscriber below reads them to build the returned
        // patient.
        final String realName = nameInput.getText().toString();
        final String patientPhone = phoneInput.getText().toString();
        final String patientIdCard = idCardInput.getText().toString();
        String hospitalCardId = hospitalIdInput.getText().toString();
        // The checkbox is sent as an int flag: 1 when checked, 0 otherwise.
        int isDefault = defaultPatientCheck.isChecked() ? 1 : 0;

        // Checks run in the order name, ID card, phone; the first empty field shows a toast and
        // returns before any request. The hospital card field is optional and is sent even when
        // empty.
        if (StringUtil.isEmpty(realName)) {
            ToastUtil.show(activity, "请输入就诊人真实姓名");
            return;
        }

        if (StringUtil.isEmpty(patientIdCard)) {
            ToastUtil.show(activity, "请输入就诊人居民身份证号");
            return;
        }

        if (StringUtil.isEmpty(patientPhone)) {
            ToastUtil.show(activity, "请输入就诊人手机号码");
            return;
        }

        addSubscription(HospitalService.addPatient(phoneNum, realName, patientPhone, patientIdCard, hospitalCardId, isDefault)
                .subscribe(new ProgressSubScribe<BaseHisResult>(activity) {
                    @Override
                    public void onNext(BaseHisResult hisResult) {
                        super.onNext(hisResult);
                        // Only code 200 counts as success; any other code shows the server's msg
                        // and keeps the form open for correction.
                        if (hisResult.getCode() == 200) {
                            ToastUtil.show(activity, "成功添加就诊人");
                            // The patient returned to the caller is built locally from name, phone
                            // and ID card only; the card number and the default flag are not
                            // passed to init.
                            HisPatientList.Patient newPatient = new HisPatientList().init(realName, patientPhone, patientIdCard);
                            Intent patientData = new Intent();
                            // A caller that started this screen through startForResult reads the
                            // patient under the NEW_PATIENT key in its onActivityResult with
                            // RESULT_OK.
                            patientData.putExtra("NEW_PATIENT", newPatient);
                            activity.setResult(Activity.RESULT_OK, patientData);
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, "无法添加就诊人: 原因" + hisResult.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Only an ApiException gets a toast with its message here; other errors
                        // get whatever handling the superclass gives them.
                        if (throwable instanceof ApiException) {
                            ApiException exception = (ApiException) throwable;
                            ToastUtil.show(activity, "无法添加就诊人, 原因: " + exception.getErrorMessage());
                        }
                    }
                }));
    }

}
