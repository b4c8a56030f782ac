/*
 * Shows one existing patient passed in by the activity, with phone and ID card partly masked. From
 * here the user can make the patient the default, bind a hospital card number, or delete the
 * patient through HospitalService. Patient and account come from the HisPatientActivity host;
 * fillViews does nothing when no patient was supplied, which leaves the views empty and the
 * controls unwired. The save button starts invisible and appears only after tapping the card hint,
 * which also unlocks the card input. A successful save hides both again and refreshes the bound or
 * unbound label from the server's reply, and a successful delete finishes the activity.
 */
package com.sellarel.cloud.hospital.patient;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rx.ProgressSubScribe;

/**
 * 就诊人详情
 */
public class PatientDetailFragment extends BaseFragment implements View.OnClickListener {

    private HisPatientActivity activity;
    // 姓名
    private TextView nameView;
    // 手机号码
    private TextView phoneView;
    // 居民身份证
    private TextView idCardView;
    // 默认就诊人设置框
    private CheckBox defaultPatientCheck;
    // 删除就诊人
    private LinearLayout deletePatientLayout;
    /**
     * This label shows whether a card is bound, and tapping it opens the card input for editing.
     */
    private TextView hospitalIdHintView;
    private EditText hospitalIdInput;
    private HisPatientList.Patient patient;
    /**
     * This is created in onVisible and shared by onClick and saveHospitalId, which show and hide
     * it.
     */
    private TextView saveButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HisPatientActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        patient = activity.getPatient();
        View rootView = inflater.inflate(R.layout.activity_setting_patient_detail, container, false);
        // 表单填写
        nameView = (TextView) rootView.findViewById(R.id.patient_name);
        phoneView = (TextView) rootView.findViewById(R.id.patient_phone);
        idCardView = (TextView) rootView.findViewById(R.id.patient_id_card);
        defaultPatientCheck = (CheckBox) rootView.findViewById(R.id.cb_default_patient);
        deletePatientLayout = (LinearLayout) rootView.findViewById(R.id.del_patient);
        hospitalIdHintView = (TextView) rootView.findViewById(R.id.tv_hospital_id_hint);
        hospitalIdInput = (EditText) rootView.findViewById(R.id.edit_hospital_id);
        // The hint stays empty until the user taps the card label, which sets the input prompt.
        hospitalIdInput.setHint("");
        // onVisible runs before fillViews, so saveButton exists before any click can reach it.
        onVisible();
        fillViews();
        return rootView;
    }

    private void fillViews() {
        if (patient != null) {
            // 手机号和身份证号部分打码显示
            nameView.setText(patient.name);
            // Example: an 11-character phone abcdefghijk becomes abc****hijk. An 18-character ID
            // card keeps its first 6 and last 4 characters, with 8 stars between.
            phoneView.setText(maskText(patient.phone, 3, 7));
            idCardView.setText(maskText(patient.IDCard, 6, 14));
            // A card number of "0" is treated as none: the input stays empty and the label reads
            // unbound; any other value is shown and the label reads bound. hospitalCardNo must be
            // non-null here.
            boolean blank = patient.hospitalCardNo.equals("0");
            String hospitalCard = blank ? "" : patient.hospitalCardNo;
            String hint = blank ? "未绑定" : "已绑定";
            hospitalIdHintView.setText(hint);
            hospitalIdInput.setText(hospitalCard);
            boolean checked = patient.isDefault == 1;
            defaultPatientCheck.setChecked(checked);
            // A patient who is already the default has the box disabled, so it cannot be unchecked
            // from this screen.
            defaultPatientCheck.setEnabled(!checked);
            // 重新设置点击
            defaultPatientCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setDefaultPatient();
                }
            });

            // Delete and card-label clicks are wired only when a patient exists, so deletePatient
            // and saveHospitalId always have a patient to read.
            deletePatientLayout.setOnClickListener(this);
            hospitalIdHintView.setOnClickListener(this);
        }
    }

    private String maskText(String text, int start, int end) {
        // Null text, start after end, or end past the length returns an empty string instead of
        // throwing; for example, a 5-character phone with end 7 shows blank.
        if (text != null && start <= end && end <= text.length()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(text.substring(0, start));
            // Each position from start up to end is replaced by one star, so the masked text keeps
            // the original length.
            for (int i = start; i < end; i++) {
                buffer.append("*");
            }
            buffer.append(text.substring(end));
            return buffer.toString();
        } else {
            return "";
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
        saveButton = (TextView) customActionBarView.findViewById(R.id.actionbar_configure);
        left.setImageResource(R.drawable.public_ic_back);
        // INVISIBLE keeps the button's space in the bar, so the title does not shift when the
        // button is shown later.
        saveButton.setVisibility(View.INVISIBLE);
        saveButton.setText("保存");
        actionBarTitle.setTextColor(Color.WHITE);
        actionBarTitle.setText("就诊人详情");
        left.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        mActionBar.setCustomView(customActionBarView, layout);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
            Toolbar toolbar = (Toolbar) mActionBar.getCustomView().getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.actionbar_left) {
            activity.finish();
        } else if (viewId == R.id.actionbar_configure) {
            saveHospitalId();
        } else if (viewId == R.id.del_patient) {
            deletePatient();
        } else if (viewId == R.id.tv_hospital_id_hint) {
            // This reveals and enables the card input and shows the save button; the save button
            // in turn calls saveHospitalId.
            hospitalIdInput.setVisibility(View.VISIBLE);
            hospitalIdInput.setEnabled(true);
            hospitalIdInput.setHint("请输入8位就诊卡号");
            hospitalIdInput.setBackgroundColor(Color.LTGRAY);
            saveButton.setVisibility(View.VISIBLE);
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

    private void deletePatient() {
        String phoneNum = activity.getAccount().getPhone();
        // The request uses the owner's phone and the server-side id of the patient.
        addSubscription(HospitalService.deletePatient(phoneNum, patient.id)
                .subscribe(new ProgressSubScribe<BaseHisResult>(activity) {
                    @Override
                    public void onNext(BaseHisResult hisResult) {
                        super.onNext(hisResult);
                        if (hisResult.getCode() == 200) {
                            // On success the whole activity finishes; if the list screen launched
                            // it, that list reloads in its onResume.
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, "无法删除就诊人: 原因" + hisResult.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (throwable instanceof ApiException) {
                            ApiException exception = (ApiException) throwable;
                            ToastUtil.show(activity, "无法删除就诊人, 原因: " + exception.getErrorMessage());
                        }
                    }
                }));
    }

    /**
     * 设置默认就诊人
     */
    private void setDefaultPatient() {
        String m = activity.getAccount().getPhone();
        // The flag 1 asks the server to make this patient the default.
        addSubscription(HospitalService.editPatient(m, patient.id, 1)
                .subscribe(new ProgressSubScribe<HisPatientList.Patient>(activity) {
                    @Override
                    public void onNext(HisPatientList.Patient hisResult) {
                        super.onNext(hisResult);
                        // Once the change succeeds, the box is disabled so the new default cannot
                        // be toggled again from here.
                        defaultPatientCheck.setEnabled(false);
                    }
                }));
    }

    /**
     * 保存就诊卡号
     */
    private void saveHospitalId() {
        String phoneNum = activity.getAccount().getPhone();
        // The card number is sent exactly as typed.
        String hospitalCardId = hospitalIdInput.getText().toString();
        addSubscription(HospitalService.editPatient(phoneNum, patient.id, hospitalCardId)
                .subscribe(new ProgressSubScribe<HisPatientList.Patient>(activity) {
                    @Override
                    public void onNext(HisPatientList.Patient patient) {
                        super.onNext(patient);
                        hospitalIdInput.setBackgroundColor(Color.WHITE);
                        hospitalIdInput.setEnabled(false);
                        hospitalIdInput.setHint("");
                        hospitalIdInput.setVisibility(View.GONE);
                        saveButton.setVisibility(View.INVISIBLE);
                        boolean blank = patient.hospitalCardNo.equals("0");
                        String hint = blank ? "未绑定" : "已绑定";
                        hospitalIdHintView.setText(hint);
                    }
                }));
    }

}
