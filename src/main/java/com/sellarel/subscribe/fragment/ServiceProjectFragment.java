/*
 * Lists a service group's consultable projects, filtered by a department chosen from a horizontal
 * strip of names. onViewCreated collects the department names from the group's categories.
 * onActivityCreated wires the project list, the department strip and the fetal-read entry. onStart
 * binds the group and calls loadProjects, which fetches the menu, stamps each project with the
 * service id and then shows the selected department's projects. The selection lives in category
 * and the full result in projects; a department tap and a finished load run the same
 * filter-and-show steps. A suspended group loads nothing.
 */
package com.sellarel.subscribe.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.DepartmentAdapter2;
import com.sellarel.subscribe.adapter.DepartmentViewAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.databinding.FetalReadBinding;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

/**
 * The fragment keeps the unfiltered project list and the selected department so each tap filters
 * without a new request.
 */
public class ServiceProjectFragment extends BaseFragment {
    private FetalReadBinding binding;

    private DepartmentAdapter2 projectAdapter;
    private Account account;
    private ServiceApiController projectController;
    private ServiceInfo serviceGroup;
    /**
     * Static, so it is shared by every instance; it is set to SystemClock.elapsedRealtime()
     * whenever the shown project list changes.
     */
    public static Long lastRefreshTime = 0L;

    private DepartmentViewAdapter departmentAdapter;
    /**
     * Department names in the group's category order; a tap's position indexes this list, so it
     * must match the strip's order.
     */
    private List<String> departments = new ArrayList<String>();
    /**
     * The full, unfiltered project list, replaced by each load's result;
     * filterProjectsByDepartment reads it.
     */
    private List<ConsultService> projects = new ArrayList<ConsultService>();
    /**
     * The selected department name, first taken from the "Category" argument and defaulting to the
     * first department when blank.
     */
    private String category = "";

    public static ServiceProjectFragment newInstance(Account account, ServiceInfo serviceGroup, String category) {
        ServiceProjectFragment subscribeFragment = new ServiceProjectFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("Account:current_account", account);
        bundle.putSerializable("ServiceGroup", serviceGroup);
        bundle.putString("Category", category);
        subscribeFragment.setArguments(bundle);
        return subscribeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        return inflater.inflate(R.layout.fragment_service_project, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        account = (Account) getArguments().getSerializable("Account:current_account");
        serviceGroup = (ServiceInfo) getArguments().getSerializable("ServiceGroup");

        // 解析科室
        departments.clear();
        // A null group or category list leaves no departments, and then the selection stays
        // whatever the argument gave.
        if (serviceGroup != null && serviceGroup.getCategories() != null) {
            for (ServiceInfo.ServiceCategory c : serviceGroup.getCategories()) {
                departments.add(c.getName());
            }
        }

        projectController = new ServiceApiController();
        binding = DataBindingUtil.bind(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list has a vertical divider and a full-height linear layout manager.
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL, 0xffe5e5e5));
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext(),
                FullyLinearLayoutManager.VERTICAL, false));
        // The project adapter and its click listener are created only once per fragment instance
        // and reattached after a view rebuild; the listener reads serviceGroup at click time.
        if (null == projectAdapter) {
            projectAdapter = new DepartmentAdapter2(R.layout.item_service_project);
            projectAdapter.addClickListeners(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                    ConsultService service = projectAdapter.getItems().get(i);
                    service.setReceiverType(serviceGroup.getReceiverType());
                    // The project with this exact name opens the record picker instead of being
                    // launched; every other project is launched after the group's receiver type is
                    // copied into it.
                    if (service.getName().equals("胎儿监护读图咨询")) {
                        openRecentRecordPicker();
                    } else {
                        ServiceLauncher.launchService(account, getContext(), service);
                    }
                }
            });
        }
        binding.recyclerView.setAdapter(projectAdapter);

        binding.rvDescription.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Rebuilt on every activity creation and initially hidden; nothing in this class makes it
        // visible again.
        departmentAdapter = new DepartmentViewAdapter(getContext());
        binding.rvDescription.setAdapter(departmentAdapter);
        binding.rvDescription.setVisibility(View.GONE);
        departmentAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                // The local list shadows the projects field. The first check tests the filtered
                // list and the second the full one. With five projects and none in the tapped
                // department, the category-empty view shows and the no-project prompt stays
                // hidden.
                category = departments.get(i);
                List<ConsultService> projects = filterProjectsByDepartment(category);
                projectAdapter.setItemsTopFirst(projects);
                lastRefreshTime = SystemClock.elapsedRealtime();
                if (!CollectionUtil.isEmpty(projects)) {
                    binding.llCategoryEmpty.setVisibility(View.GONE);
                } else {
                    binding.llCategoryEmpty.setVisibility(View.VISIBLE);
                }

                if (ServiceProjectFragment.this.projects.isEmpty()) {
                    binding.tvFspNoProjectPrompt.setVisibility(View.VISIBLE);
                } else {
                    binding.tvFspNoProjectPrompt.setVisibility(View.GONE);
                }
            }
        });
        // Set after onViewCreated and before onStart, so the first loadProjects sees the
        // argument's department.
        category = getArguments().getString("Category");
        binding.llFetalRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecentRecordPicker();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the group to the layout on every start, before the reload.
        binding.setItem(serviceGroup);
        loadProjects();
    }

    private void loadProjects() {
        // Suspended groups keep whatever the lists already show, and no request is sent.
        if (!serviceGroup.isSuspendedFlag()) {
            projects.clear();
            // flatMap splits the menu into single services, map stamps each one with the group's
            // service id, and toList gathers them again, so onNext receives a single list.
            Subscription t = projectController.getServiceMenu2(account.getAccessToken(), serviceGroup.getServiceId()).flatMap(new Func1<List<ConsultService>, Observable<ConsultService>>() {
                        @Override
                        public Observable<ConsultService> call(List<ConsultService> consultServices) {
                            return Observable.from(consultServices);
                        }
                    })
                    .map(new Func1<ConsultService, ConsultService>() {
                        @Override
                        public ConsultService call(ConsultService consultService) {
                            consultService.setLocalIndex(serviceGroup.getServiceId());
                            return consultService;
                        }
                    })
                    .toList()
                    .subscribe(new ProgressSubScribe<List<ConsultService>>(getContext()) {
                        @Override
                        public void onNext(List<ConsultService> consultServices) {
                            // The super call runs ProgressSubScribe's own handling before the
                            // result is used.
                            super.onNext(consultServices);
                            handleProjects(consultServices);
                        }

                        private void handleProjects(List<ConsultService> services) {

                            departmentAdapter.setDepartments(departments);
                            // Replaces the full list that tab taps filter from later.
                            projects = services;

                            // A blank selection falls back to the first department; for example,
                            // with "" and [A, B] the selection becomes A.
                            if (StringUtil.isBlank(category) && !departments.isEmpty()) {
                                category = departments.get(0);
                            }

                            departmentAdapter.selectDepartment(category);

                            List<ConsultService> projects = filterProjectsByDepartment(category);
                            projectAdapter.setItemsTopFirst(projects);
                            lastRefreshTime = SystemClock.elapsedRealtime();
                            if (!CollectionUtil.isEmpty(projects)) {
                                binding.llCategoryEmpty.setVisibility(View.GONE);
                            } else {
                                binding.llCategoryEmpty.setVisibility(View.VISIBLE);
                            }

                            if (ServiceProjectFragment.this.projects.isEmpty()) {
                                binding.tvFspNoProjectPrompt.setVisibility(View.VISIBLE);
                            } else {
                                binding.tvFspNoProjectPrompt.setVisibility(View.GONE);
                            }
                            // The fetal-read entry shows only when at least one project has the
                            // receiver type "1".
                            if (hasFlaggedProject(services)) {
                                binding.llFetalRead.setVisibility(View.VISIBLE);
                            } else {
                                binding.llFetalRead.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                        }
                    });
            addSubscription(t);
        }
    }

    /**
     * Keeps the order of projects and adds each one at most once, because of the break; a project
     * tagged [A, C] is added once when C is selected. An empty projects list gives an empty
     * result.
     */
    private List<ConsultService> filterProjectsByDepartment(String category) {

        List<ConsultService> result = new ArrayList<ConsultService>();
        for (ConsultService cs : projects) {
            for (String categoryId : cs.getCategories()) {
                if (StringUtil.equals(category, categoryId)) {
                    result.add(cs);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns on the first service whose receiver type is exactly "1"; an empty list gives false.
     */
    private boolean hasFlaggedProject(List<ConsultService> services) {
        for (ConsultService cs : services) {
            String flag = cs.getReceiverType();
            if (!StringUtil.isEmpty(flag) && "1".equals(flag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the picker by an explicit component in another package, passing target_status 0 and
     * go_to_service true; if that activity is not installed, startActivity throws
     * ActivityNotFoundException.
     */
    private void openRecentRecordPicker() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sellarel.mcloud.rafy", "com.sellarel.cloud.home.RecentRecordPickerActivity"));
        intent.putExtra("target_status", 0);
        intent.putExtra("go_to_service", true);
        getContext().startActivity(intent);
    }
}
