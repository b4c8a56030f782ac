/*
 * Runs a two-step picker on one screen: it loads all departments into a two-column grid, and
 * tapping a department loads that department's doctors and switches the same screen to a doctor
 * list. Tapping a doctor who still has slots opens HisRegisterServiceActivity and closes this
 * screen. The mode field records which step is showing, and the back button reads it to either
 * step back to the departments or close the screen. Both lists are filled by asynchronous
 * HospitalService calls whose callbacks replace the list fields and refresh the adapters.
 */
package com.sellarel.cloud.hospital.register;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisDepartmentList;
import com.sellarel.cloud.hospital.bean.HisDoctorList;
import com.sellarel.cloud.hospital.databinding.DepartmentSelectBinding;
import com.sellarel.cloud.hospital.register.adapter.DepartmentAdapter;
import com.sellarel.cloud.hospital.register.adapter.DoctorAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HisRegisterSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 当前搜索模式
     */
    private enum SearchMode {
        DEPARTMENT_MODE, //科室模式
        DOCTOR_MODE    //医生模式
    }

    /**
     * Replaced wholesale when departments load; the grid's click listener indexes this field by
     * adapter position, so it must stay the same list the adapter shows.
     */
    private List<HisDepartmentList.Department> departments;
    private List<HisDoctorList.Doctor> doctors;
    /**
     * Static, so every instance of this activity shares one mode value; showDepartmentMode and
     * showDoctorMode are the only writers.
     */
    private static SearchMode mode;

    private Account account;
    private String departmentName;

    private DepartmentSelectBinding binding;

    private DepartmentAdapter departmentAdapter;
    private DoctorAdapter doctorAdapter;

    public static void start(Context ctxt, Account account, int type) {
        Intent intent = new Intent(ctxt, HisRegisterSearchActivity.class);
        // The key must match the one onCreate reads back.
        intent.putExtra("Account:current_account", (Serializable) account);
        ctxt.startActivity(intent);
    }

    /**
     * Both lists start empty so the adapters can be built before the first load returns.
     */
    public HisRegisterSearchActivity() {
        departments = new ArrayList<>();
        doctors = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        if (account == null) {
            finish();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_fragment_search_rafy);
        binding.backButton.setOnClickListener(this);
        binding.searchButton.setOnClickListener(this);
        binding.searchButton.setVisibility(View.GONE);
        binding.backButton.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

        // Department mode is set before the load starts, so the back button already finishes the
        // screen while the list is still loading.
        showDepartmentMode();
        setupDepartmentList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back button is handled here; the search button stays hidden on this screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.backButton.getId()) {
            switch (mode) {
                case DEPARTMENT_MODE:
                    finish();
                    break;
                case DOCTOR_MODE:
                    // Going back does not reload; the department grid still holds the list from
                    // the earlier load.
                    showDepartmentMode();
                    break;
            }
        }
    }

    /**
     * 显示科室搜索模式
     */
    private void showDepartmentMode() {
        mode = SearchMode.DEPARTMENT_MODE;
        binding.searchButton.setVisibility(View.GONE);
        binding.toolbarTitle.setText("全部科室");
        binding.departmentList.setVisibility(View.VISIBLE);
        binding.resultLayout.setVisibility(View.VISIBLE);
        binding.departmentSelector.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the doctor list's layout space while it has no content.
        binding.serviceList.setVisibility(View.INVISIBLE);
    }

    private void setupDepartmentList() {
        // Two columns, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.departmentList.setLayoutManager(manager);
        departmentAdapter = new DepartmentAdapter(this, departments);
        binding.departmentList.setAdapter(departmentAdapter);
        departmentAdapter.setOnItemSelectedListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String departId = departments.get(position).id;
                // The name is kept so showDoctorMode can use it as the toolbar title once the
                // doctors arrive.
                departmentName = departments.get(position).name;
                loadDoctors(departId);
            }
        });
        loadDepartments();
    }

    private void loadDepartments() {
        addSubscription(
                HospitalService.getDepartments().subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        onDepartmentsLoaded((HisDepartmentList) o);
                    }

                    public void onDepartmentsLoaded(HisDepartmentList hisDepartmentList) {
                        super.onNext(hisDepartmentList);
                        // The same list is handed to the adapter, so the click listener and the
                        // grid index the same entries.
                        departments = hisDepartmentList.departmentList;
                        departmentAdapter.setDepartments(departments);
                        binding.serviceList.setVisibility(View.VISIBLE);
                    }
                })
        );
    }

    /**
     * Doctor mode is entered only inside onNext, so the screen stays on the department grid until
     * a doctor list is delivered.
     */
    private void loadDoctors(String departId) {
        addSubscription(
                HospitalService.getDoctorList(departId).subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        onDoctorsLoaded((HisDoctorList) o);
                    }

                    public void onDoctorsLoaded(HisDoctorList hisDoctorList) {
                        super.onNext(hisDoctorList);
                        doctors = hisDoctorList.doctorList;
                        showDoctorMode();
                        // A new adapter is built for every department loaded, holding just that
                        // department's doctors.
                        setupDoctorList();
                    }
                })
        );
    }

    /**
     * 显示医生搜索模式
     */
    private void showDoctorMode() {
        mode = SearchMode.DOCTOR_MODE;
        binding.toolbarTitle.setText(departmentName);
        binding.departmentList.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.VISIBLE);
        binding.serviceList.setVisibility(View.VISIBLE);
    }

    private void setupDoctorList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.serviceList.setLayoutManager(manager);
        doctorAdapter = new DoctorAdapter(this);
        doctorAdapter.setDoctors(doctors);
        binding.serviceList.setAdapter(doctorAdapter);
        doctorAdapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                HisDoctorList.Doctor doctor = doctors.get(position);
                // A doctor whose totalResNo is 0 only gets a toast and the list stays open; for
                // example totalResNo 3 navigates, 0 does not.
                if (doctor.totalResNo == 0) {
                    ToastUtil.show(HisRegisterSearchActivity.this, "暂时没有可预约的号，请选择其他医生");
                    return;
                }
                navigateToService(doctor);
            }
        });
    }

    private void navigateToService(HisDoctorList.Doctor doctor) {
        HisRegisterServiceActivity.start(this, account, doctor);
        // This screen closes after handing off; the service screen starts a new search screen
        // itself when the user asks to pick again.
        finish();
    }

}
