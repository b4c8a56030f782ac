/*
 * Shows one booked appointment inside HisRegisterActivity and lets the user cancel it. onAttach
 * caches the host activity and its account, and onCreateView relies on both. onCreateView sets up
 * the action bar, binds the views and starts loadDetail for the activity's current register info.
 * The loaded MyRegisterInfo is kept in registerInfo, and the cancel button reads its state and
 * apptId, so taps before the response arrives do nothing. Confirming a reason in the dialog sends
 * the cancel request, and both a successful cancel and a failed load close the activity.
 */
package com.sellarel.cloud.hospital.register;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.HisMyRegisterDetail;
import com.sellarel.cloud.hospital.bean.HisMyRegisterList;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.widget.ChoiceDialog;

/**
 * Description：预约挂号详情界面
 */
public class RegisterDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the context, so this fragment can only be attached to a
     * HisRegisterActivity; every later step reads it.
     */
    private HisRegisterActivity activity;
    private Account account;

    private ImageView doctorImage;
    private TextView statusView;
    private TextView introduceView;
    private TextView doctorNameView;
    private TextView departmentView;
    private TextView appointmentTimeView;
    private TextView patientNameView;
    private TextView patientPhoneView;
    private TextView cancelButton;

    /**
     * Null until the detail response arrives, and null again if the response is empty; onClick
     * returns early while it is null.
     */
    private HisMyRegisterList.MyRegisterInfo registerInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HisRegisterActivity) context;
        account = activity.getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting_records_detail, container, false);
        // Called here so the action bar title and back button are replaced as soon as the view is
        // built; it needs the activity field set in onAttach.
        onVisible();
        doctorImage = (ImageView) view.findViewById(R.id.doctor_image);
        statusView = (TextView) view.findViewById(R.id.register_status);
        introduceView = (TextView) view.findViewById(R.id.doctor_introduce);
        doctorNameView = (TextView) view.findViewById(R.id.doctor_name_content);
        departmentView = (TextView) view.findViewById(R.id.doctor_department_content);
        appointmentTimeView = (TextView) view.findViewById(R.id.appointment_time_content);
        patientNameView = (TextView) view.findViewById(R.id.patient_name_content);
        patientPhoneView = (TextView) view.findViewById(R.id.patient_phone_content);

        cancelButton = (TextView) view.findViewById(R.id.cancel_register);
        cancelButton.setOnClickListener(this);
        loadDetail();
        return view;
    }

    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();
        final ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View custom = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        ImageButton backButton = (ImageButton) custom.findViewById(R.id.actionbar_left);
        TextView titleView = (TextView) custom.findViewById(R.id.actionbar_title);
        ImageButton addButton = (ImageButton) custom.findViewById(R.id.actionbar_right);
        backButton.setImageResource(R.drawable.public_ic_back);
        addButton.setVisibility(View.GONE);
        titleView.setTextColor(Color.WHITE);
        titleView.setText("预约挂号详情");
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        actionBar.setCustomView(custom, param);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar and its start and end insets are zeroed, so
        // the custom bar fills the full width instead of leaving the default gap.
        if (actionBar.getCustomView() != null && ((Toolbar) actionBar.getCustomView().getParent()) != null)
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        backButton.setOnClickListener(this);
    }

    private void loadDetail() {
        // Sends the account phone and the host activity's current register info; onNext casts the
        // result to HisMyRegisterDetail.
        addSubscription(HospitalService.getRegisterDetail(account.getPhone(), activity.getRegisterInfo())
                .subscribe(new ProgressSubScribe(activity) {
                    @Override
                    public void onNext(Object o) {
                        showDetail((HisMyRegisterDetail) o);
                    }

                    public void showDetail(HisMyRegisterDetail bean){
                        // The base ProgressSubScribe handling runs first, then the views are
                        // filled.
                        super.onNext(bean);
                        // Assigned before the null check so an empty response clears any earlier
                        // record and the cancel button stays inert.
                        registerInfo = bean != null ? bean.registerInfo : null;
                        //显示数据
                        if (bean != null) {
                            doctorNameView.setText(bean.registerInfo.RBASInfo.doctorName + " " + bean.registerInfo.RBASInfo.doctorTitle);
                            departmentView.setText(bean.registerInfo.RBASInfo.getDeptAddress());
                            // Builds one line from the schedule's date and session and the booked
                            // time, separated by spaces.
                            appointmentTimeView.setText(bean.registerInfo.RBASInfo.date + " " + bean.registerInfo.RBASInfo.session + " " + bean.registerInfo.time);
                            patientNameView.setText(bean.registerInfo.patientName);
                            patientPhoneView.setText(bean.registerInfo.patientPhone);
                            introduceView.setText(bean.registerInfo.doctorInfo.introduction + "\n 擅长" + bean.registerInfo.doctorInfo.goodAt);
                            ImageLoader
                                    .with(activity)
                                    .load(bean.registerInfo.doctorInfo.portrait)
                                    .placeholder(R.drawable.avatar_unsynchroed)
                                    .into(doctorImage);
                            // The raw state code is shown first and replaced only for the three
                            // known codes, so an unlisted code such as 3 stays visible as the
                            // digit itself.
                            statusView.setText(bean.registerInfo.state);

                            // 0：已预约, 1：已完成, 2：已取消
                            String state = bean.registerInfo.state;
                            if (state.equals("0")) {
                                statusView.setText("已预约");
                            } else if (state.equals("1")) {
                                statusView.setText("已完成");
                            } else if (state.equals("2")) {
                                statusView.setText("已取消");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load closes the screen instead of leaving the fields blank.
                        activity.finish();
                    }
                }));
    }

    private void cancelAppointment() {
        // registerInfo is non-null here because only onClick starts this call, and only after its
        // null check.
        addSubscription(HospitalService.cancelRegister(account.getPhone(), registerInfo.apptId)
                .subscribe(new ProgressSubScribe(activity) {
                    @Override
                    public void onNext(Object baseHisResult) {
                        handleResult((BaseHisResult) baseHisResult);
                    }

                    public void handleResult(BaseHisResult bean){
                        super.onNext(bean);
                        // Closes the screen once the cancel request succeeds; the shown status is
                        // not updated first.
                        activity.finish();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_register) {
            if (registerInfo == null)
                return;
            // Completed (1) and cancelled (2) appointments are refused with a toast, so only other
            // states, such as 0, reach the reason dialog.
            if(registerInfo.state.equals("1")){
                ToastUtil.show(activity, "您已经超过了就诊时间，无法取消预约");
                return;
            }
            if(registerInfo.state.equals("2")){
                ToastUtil.show(activity, "您已经取消了预约，无法取消预约");
                return;
            }
            String[] cancelReasonArray = new String[]{"挂错号了", "临时有事，改天再约", "想换个医生/医院", "病好了，不看了", "其他原因"};
            ChoiceDialog dialog = new ChoiceDialog(activity, 0, 0, "请选择取消预约的原因", "确定", "取消");
            dialog.setItems(cancelReasonArray, 0);
            // Confirming any reason starts the same cancel request.
            dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
                @Override
                public void onChoiceSelected(int position) {
                    cancelAppointment();
                }
            });
            dialog.show();
        } else if (id == R.id.actionbar_left) {
            // The action bar back button. The hidden right button also uses this listener but
            // matches neither branch, so its clicks are ignored.
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
