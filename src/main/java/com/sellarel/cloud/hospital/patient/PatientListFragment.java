/*
 * Lists the account's patients in a RecyclerView through PatientAdapter and opens the other
 * patient screens in response to taps. The list is fetched again on every onResume, so coming back
 * from a detail or add screen reloads it. Tapping a patient starts a new HisPatientActivity on the
 * detail screen with that patient, and tapping add starts one on the add form. The action bar's
 * right button instead pushes the maternal-info fragment inside this same activity. The account is
 * captured at attach time, so the host must already hold it by then; initUI reads it before it
 * shows this list.
 */
package com.sellarel.cloud.hospital.patient;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.patient.adapter.PatientAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rx.ProgressSubScribe;

import java.util.List;

/**
 * 就诊人列表，直接取个列表就好了
 */
public class PatientListFragment extends BaseFragment implements View.OnClickListener {

    private HisPatientActivity activity = null;
    private RecyclerView recyclerView = null;
    private PatientAdapter adapter = null;
    private Account account;
    private TextView emptyHintView;
    private ImageView emptyImageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HisPatientActivity) context;
        // initUI reads the ACCOUNT extra before calling showPatientList, so the account is
        // available when this fragment attaches.
        account = activity.getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_setting_patient_list, container, false);
        onVisible();
        recyclerView = (RecyclerView) root.findViewById(R.id.rlv_patient_list);
        emptyHintView = (TextView) root.findViewById(R.id.tv_empty_hint);
        emptyImageView = (ImageView) root.findViewById(R.id.img_empty_hint);
        setupRecyclerView();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on every resume, not once at creation, so changes made in screens
        // launched from here appear on return.
        loadPatients();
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
        TextView right = (TextView) customActionBarView.findViewById(R.id.actionbar_configure);
        left.setImageResource(R.drawable.public_ic_back);
        right.setVisibility(View.VISIBLE);
        right.setText("准妈妈信息");
        actionBarTitle.setTextColor(Color.WHITE);
        actionBarTitle.setText("我的就诊人");
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        mActionBar.setCustomView(customActionBarView, layout);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
            Toolbar toolbar = (Toolbar) mActionBar.getCustomView().getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * 数据为空或者有数据了
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyHintView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PatientAdapter(activity);
        // The adapter starts with no data until loadPatients delivers the server's list.
        adapter.setPatients((List<HisPatientList.Patient>) null);
        adapter.setOnPatientActionListener(new PatientAdapter.OnPatientActionListener() {

            @Override
            public void onPatientClicked(HisPatientList.Patient patient) {
                // A new activity instance is launched rather than a fragment here, so Back from
                // the detail screen returns to this list, which then reloads on resume.
                HisPatientActivity.startWithPatient(
                        activity,
                        account,
                        1002,
                        patient);
            }

            @Override
            public void onAddClicked() {
                // This uses start, not startForResult, so the NEW_PATIENT result is not delivered
                // here; the new patient appears through the reload on resume instead.
                HisPatientActivity.start(activity, account, 1003);
            }
        });
        recyclerView.setAdapter(adapter);
        // The list view is shown and the empty-hint views hidden from the start.
        showEmptyState(false);
    }

    private void loadPatients() {
        addSubscription(HospitalService.getPatients(account.getPhone())
                .subscribe(new ProgressSubScribe<HisPatientList>(activity) {
                    @Override
                    public void onNext(HisPatientList patientList) {
                        super.onNext(patientList);
                        // The adapter's data is replaced with whatever list the server returned.
                        adapter.setPatients(patientList.patientList);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            // Back finishes the whole activity rather than popping the fragment stack.
            activity.finish();
        } else if (v.getId() == R.id.actionbar_configure) {
            // The maternal-info fragment goes on this activity's back stack, so goBack pops back
            // to this list.
            activity.showMaternalInfo();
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
