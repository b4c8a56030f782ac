/*
 * Books an appointment with one doctor passed in the Intent. Until the user ticks the checkbox and
 * confirms, only the notice panel shows; confirming posts the agreement and swaps in the booking
 * form, and the static registered flag makes later instances in the same process open on the form
 * directly. The doctor's arrangements load into an eight-column grid; choosing one loads its time
 * slots, the first slot is preselected and tapping the time opens a chooser. Patient details come
 * from a PatientSelector. The book button checks the arrangement, slot and patient fields, shows a
 * confirm dialog and, on confirm, sends the booking, closing the screen on success.
 */
package com.sellarel.cloud.hospital.register;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.HisArrangementList;
import com.sellarel.cloud.hospital.bean.HisDoctorList;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.bean.HisRegisterList;
import com.sellarel.cloud.hospital.bean.HisRegisterResult;
import com.sellarel.cloud.hospital.databinding.BookDoctorBinding;
import com.sellarel.cloud.hospital.patient.PatientSelector;
import com.sellarel.cloud.hospital.register.adapter.ArrangementAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.widget.ChoiceDialog;
import com.sellarel.widget.ConfirmDialog;

import java.io.Serializable;
import java.util.List;

import rx.Subscriber;

public class HisRegisterServiceActivity extends BaseActivity implements View.OnClickListener {

    private HisDoctorList.Doctor doctor;
    private Account account;
    private PatientSelector patientSelector;
    private BookDoctorBinding binding;

    /**
     * Null until loadArrangements delivers a result.
     */
    private HisArrangementList arrangements;
    private ArrangementAdapter arrangementAdapter;
    /**
     * The arrangement last chosen in the grid; showRegisterTime, pickRegisterTime,
     * validateAndConfirm and registerBooking all read it.
     */
    private HisArrangementList.Arrangement arrangement;

    private HisRegisterList registerList;
    /**
     * The slot at selectedRegisterIndex in registerList; cleared on every slot load and on a load
     * error, so validateAndConfirm rejects booking until a slot from the current arrangement is
     * shown.
     */
    private HisRegisterList.Register register;
    /**
     * Index into registerList.getRegisterList(); reset to 0 on each slot load and changed only by
     * the time chooser.
     */
    private int selectedRegisterIndex = 0;
    private String[] timeOptions;

    private HisPatientList.Patient patient;
    /**
     * These three strings are written only by fillPatient, not from the edit fields, so validation
     * and booking use the last patient picked from the selector.
     */
    private String patientName;
    private String patientIdCard;
    private String patientPhone;
    private String remark;

    /**
     * Static, so once set it stays true for every later instance in the process, and those open
     * straight in booking mode.
     */
    private static boolean registered;

    public static void start(Context ctxt, Account account, HisDoctorList.Doctor doctor) {
        Intent intent = new Intent(ctxt, HisRegisterServiceActivity.class);
        // onCreate reads the doctor back with getSerializableExtra under this same key.
        intent.putExtra("HIS_DOCTOR_ID", doctor);
        intent.putExtra(Account.TAG, (Serializable) account);
        ctxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, "parameter is error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        account = (Account) intent.getSerializableExtra(Account.TAG);
        doctor = (HisDoctorList.Doctor) intent.getSerializableExtra("HIS_DOCTOR_ID");

        // The binding must exist before the setup calls below, which all write to its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_his_face);

        bindViews();
        showDoctorInfo();
        setupPatientSelector();
        // The adapter is created before loadArrangements starts, because the load callback hands
        // its result to arrangementAdapter.
        setupArrangements();
        loadArrangements();
        binding.totalFee.setText("0.00");
        binding.buyButton.setOnClickListener(this);
        binding.confirmButton.setOnClickListener(this);
        binding.checkRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Confirming the notice is possible only while the checkbox is ticked.
                binding.confirmButton.setEnabled(isChecked);
            }
        });
        // Runs last to pick the notice panel or the booking form based on registered.
        updateRegisterState();
    }

    private void bindViews() {
        binding.backButton.setOnClickListener(this);
        binding.searchButton.setOnClickListener(this);
        binding.backButton.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
    }

    /**
     * 当前预约状态
     */
    private void updateRegisterState() {
        if (registered) {
            showBookingMode();
        } else {
            showNeedKnow();
        }
    }

    /**
     * 挂号须知
     */
    private void showNeedKnow() {
        // Notice mode hides the booking form and the search button, so neither booking nor a
        // doctor change is reachable before confirming.
        binding.noticeConfirmLayout.setVisibility(View.VISIBLE);
        binding.buyLayout.setVisibility(View.GONE);
        binding.bookScrollView.setVisibility(View.GONE);
        binding.noticeText.setText("挂号须知");
        binding.searchButton.setVisibility(View.GONE);
    }

    /**
     * 预约挂号
     */
    private void showBookingMode() {
        binding.buyLayout.setVisibility(View.VISIBLE);
        binding.bookScrollView.setVisibility(View.VISIBLE);
        binding.noticeConfirmLayout.setVisibility(View.GONE);
        binding.noticeText.setText("预约挂号");
        binding.searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * 提交已阅读挂号须知
     */
    private void submitNotice() {
        // registered is set only after the call delivers a result, so a failed submission leaves
        // the notice panel showing.
        addSubscription(
                HospitalService.addProtocol("" + account.getId(), "2").subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        onProtocolAdded((BaseHisResult) o);
                    }

                    public void onProtocolAdded(BaseHisResult result) {
                        super.onNext(result);
                        registered = true;
                        updateRegisterState();
                    }
                })
        );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == binding.backButton.getId()) {
            finish();
        } else if (id == binding.searchButton.getId()) {
            // Opens a new search and closes this screen, so picking another doctor there starts a
            // fresh booking screen.
            HisRegisterSearchActivity.start(this, account, 0);
            finish();
        } else if (id == binding.buyButton.getId()) {
            validateAndConfirm();
        } else if (id == binding.confirmButton.getId()) {
            submitNotice();
        }
    }

    private void showDoctorInfo() {
        binding.faceDoctor.setText(doctor.name);
        binding.doctorTitle.setText(doctor.title);
        binding.doctorIntroduce.setText(doctor.introduction + "\n" + "擅长：" + doctor.goodAt);
        // Left blank until an arrangement is chosen, when the selection listener fills in its
        // address and department.
        binding.faceAddress.setText("");
        ImageLoader.with(this).load(doctor.portrait).placeholder(R.drawable.avatar_unsynchroed).into(binding.doctorIcon);
        setupIntroToggle();
    }

    private void setupIntroToggle() {
        // The introduction starts hidden; tapping the doctor header toggles it and swaps the arrow
        // icon to match.
        binding.doctorIntroduce.setVisibility(View.GONE);
        binding.doctorInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.doctorIntroduce.getVisibility() == View.VISIBLE) {
                    binding.doctorIntroduce.setVisibility(View.GONE);
                    binding.doctorDetailView.setImageResource(R.drawable.arrow_right);
                } else {
                    binding.doctorIntroduce.setVisibility(View.VISIBLE);
                    binding.doctorDetailView.setImageResource(R.drawable.arrow_right_down);
                }
            }
        });
    }

    private void setupPatientSelector() {
        // Both selection callbacks fill the form the same way; onPatientChanged is ignored.
        patientSelector = new PatientSelector(this, account, new PatientSelector.OnPatientChangeListener() {
            @Override
            public void onPatientSelected(HisPatientList.Patient patient) {
                fillPatient(patient);
            }

            @Override
            public void onPatientPicked(HisPatientList.Patient patient) {
                fillPatient(patient);
            }

            @Override
            public void onPatientChanged(HisPatientList.Patient patient) {

            }
        });
        patientSelector.refresh();
        // The edit fields get text only through fillPatient.
        binding.nameEdit.setText("");
        binding.phoneEdit.setText("");
        binding.idCardEdit.setText("");

        binding.nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name field opens the picker instead of free typing into the booking
                // data.
                patientSelector.showPatientPicker();
            }
        });
    }

    /**
     * Copies the patient's name, phone and ID card into fields that validateAndConfirm and
     * registerBooking read, and shows them in the edits.
     */
    private void fillPatient(HisPatientList.Patient patient) {
        this.patient = patient;
        patientName = patient.name;
        patientPhone = patient.phone;
        patientIdCard = patient.IDCard;
        binding.nameEdit.setText(patient.name);
        binding.phoneEdit.setText(patient.phone);
        binding.idCardEdit.setText(patient.IDCard);
    }

    /**
     * 初始化 就诊时段
     */
    private void setupArrangements() {
        // Eight slots per row in the arrangement grid.
        GridLayoutManager manager = new GridLayoutManager(this, 8);
        binding.faceTimeList.setLayoutManager(manager);
        arrangementAdapter = new ArrangementAdapter(this);
        // Normally still null here, since the load begins after this setup.
        if (arrangements != null) {
            arrangementAdapter.setArrangements(arrangements);
        }
        binding.faceTimeList.setAdapter(arrangementAdapter);
        arrangementAdapter.setListener(new ArrangementAdapter.OnArrangementSelectedListener() {
            @Override
            public void onArrangementSelected(HisArrangementList.Arrangement arrangement) {
                HisRegisterServiceActivity.this.arrangement = arrangement;
                binding.faceAddress.setText(HisRegisterServiceActivity.this.arrangement.getAddress() + " " + HisRegisterServiceActivity.this.arrangement.deptName);
                // Each selection starts a new slot load for that arrangement's RBASId, the same id
                // later sent with the booking.
                loadRegisters(arrangement.RBASId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the patient selector as well.
        patientSelector.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载就诊时段
     */
    private void loadArrangements() {
        addSubscription(
                HospitalService.getArrangements(doctor.id).subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        onArrangementsLoaded((HisArrangementList) o);
                    }

                    public void onArrangementsLoaded(HisArrangementList hisArrangementList) {
                        super.onNext(hisArrangementList);
                        arrangements = hisArrangementList;
                        // Code 500 with a message containing "31" shows a busy notice and closes
                        // the screen; a 500 without it falls through to the checks below, so an
                        // empty result still sends the user back to search.
                        if (arrangements != null && arrangements.getCode() == 500 && arrangements.msg != null && arrangements.msg.contains("31")) {
                            ToastUtil.show(HisRegisterServiceActivity.this, "预约挂号繁忙，请3分钟后再次尝试");
                            finish();
                        } else if (arrangements == null || arrangements.isEmpty()) {
                            ToastUtil.show(HisRegisterServiceActivity.this, "排班不足，请选择其他医生");
                            HisRegisterSearchActivity.start(HisRegisterServiceActivity.this, account, 0);
                            finish();
                        } else {
                            // The header is refreshed from the arrangement list's doctor fields.
                            binding.faceDoctor.setText(arrangements.getDoctorName());
                            binding.doctorTitle.setText(arrangements.getDeptName() + " " + arrangements.getDoctorTitle());
                            arrangementAdapter.setArrangements(arrangements);
                        }
                    }
                })
        );
    }

    private void loadRegisters(String arrangementId) {
        addSubscription(
                HospitalService.getRegisters(arrangementId).subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        onRegistersLoaded((HisRegisterList) o);
                    }

                    public void onRegistersLoaded(HisRegisterList hisRegisterList) {
                        super.onNext(hisRegisterList);
                        registerList = hisRegisterList;
                        // A new slot list always restarts at its first entry with nothing
                        // selected, so no slot from an earlier arrangement survives.
                        selectedRegisterIndex = 0;
                        register = null;
                        binding.faceTime.setVisibility(View.GONE);
                        // A null list leaves the time hidden and register null.
                        if (registerList != null) {
                            showRegisterTime();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        register = null;
                        binding.faceTime.setVisibility(View.GONE);
                    }
                })
        );
    }

    /**
     * Selects the slot at selectedRegisterIndex and shows it as date, session and slot time, for
     * example date, then session, then the slot's time separated by spaces; the tap listener is
     * set again on each call.
     */
    private void showRegisterTime() {
        List<HisRegisterList.Register> l = registerList.getRegisterList();
        // An empty or missing slot list leaves no time shown and no register selected.
        if (l == null || l.isEmpty()) {
            return;
        }
        register = l.get(selectedRegisterIndex);
        binding.faceTime.setText(arrangement.date + " " + arrangement.session + " " + register.time);
        binding.faceTime.setVisibility(View.VISIBLE);
        binding.faceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickRegisterTime();
            }
        });
    }

    private void pickRegisterTime() {
        List<HisRegisterList.Register> l = registerList.getRegisterList();
        // Options are built in list order, so the dialog's chosen index maps straight onto
        // selectedRegisterIndex.
        timeOptions = new String[l.size()];
        for (int i = 0; i < l.size(); i++) {
            timeOptions[i] = arrangement.date + " " + arrangement.session + " " + l.get(i).time;
        }
        ChoiceDialog dialog = new ChoiceDialog(this, 0, 0, "请选择合适的时间", "确定", "取消");
        dialog.setItems(timeOptions, selectedRegisterIndex);
        dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onChoiceSelected(int which) {
                // Re-running showRegisterTime updates both register and the shown time to the
                // chosen slot.
                selectedRegisterIndex = which;
                showRegisterTime();
            }
        });
        dialog.show();
    }

    /**
     * Checks run in a fixed order and the first failure toasts and returns, so one tap shows at
     * most one message.
     */
    private void validateAndConfirm() {
        if (arrangement == null) {
            ToastUtil.show(this, "尚未选择就诊时段");
            return;
        }
        if (register == null) {
            ToastUtil.show(this, "尚未选择就诊时间");
            return;
        }
        if (StringUtil.isEmpty(patientName)) {
            ToastUtil.show(this, "尚未填写就诊人真实姓名");
            return;
        }
        if (StringUtil.isEmpty(patientIdCard)) {
            ToastUtil.show(this, "尚未填写就诊人身份证号");
            return;
        }
        if (StringUtil.isEmpty(patientPhone)) {
            ToastUtil.show(this, "尚未填写就诊人的手机号码");
            return;
        }
        // The remark is optional; an empty one is stored as an empty string.
        remark = binding.descriptionEdit.getText().toString();
        if (StringUtil.isEmpty(remark)) {
            remark = "";
        }

        // The summary shows the date with the slot time but not the session, unlike the time line
        // on screen.
        String message =
                "就诊人:     " + patientName + "\n"
                        + "就诊时间: " + arrangement.date + " " + register.time + "\n"
                        + "就诊地点: " + arrangement.getAddress() + " " + arrangement.deptName + "\n"
                        + "就诊医生: " + arrangement.doctorName + arrangement.doctorTitle;

        // Only onConfirm starts the booking; cancelling just closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this, 1, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                registerBooking();
            }

            @Override
            public void onCancel() {

            }
        }, "确认预约", message, "确认", "取消");
        dialog.create().show();
    }

    /**
     * Sends the account phone, the three patient fields, the arrangement's RBASId, the slot id and
     * the remark; uses a plain Subscriber rather than ProgressSubScribe.
     */
    private void registerBooking() {
        addSubscription(
                HospitalService.registerDoctor(account.getPhone()
                        , patientName, patientIdCard, patientPhone, arrangement.RBASId, register.id, remark)
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                onRegisterResult((HisRegisterResult) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any error only shows a toast and keeps the screen open for
                                // another try.
                                ToastUtil.show(HisRegisterServiceActivity.this, "预约挂号异常");
                            }

                            @Override
                            public void onCompleted() {

                            }

                            public void onRegisterResult(HisRegisterResult result) {
                                // On failure the screen stays open and the server's
                                // registerResult.msg is appended to the toast.
                                if (result.isSucceed()) {
                                    ToastUtil.show(HisRegisterServiceActivity.this, "预约挂号成功");
                                    finish();
                                } else {
                                    String msg = result.registerResult.msg;
                                    ToastUtil.show(HisRegisterServiceActivity.this, "预约挂号失败:" + msg);
                                }
                            }
                        })
        );
    }

}
