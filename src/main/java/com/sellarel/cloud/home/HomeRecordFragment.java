/*
 * Shows the home screen's record tab: a list of the current account's usage records with
 * pull-to-refresh and paging, plus shortcut buttons that open measurement and other screens.
 * RecordDataModel loads the records and, as an observable, pushes changes to HomeRecordAdapter,
 * while the fragment clears, reloads and pages it on resume, on refresh and on PropertyCenter
 * events. In onViewCreated, the list and model are built before the modules and the scheme layout,
 * because applyScheme reads the modules array. The PropertyCenter listener is added in onAttach
 * and removed in onDetach.
 */
package com.sellarel.cloud.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.uselog.RecordDataModel;
import com.sellarel.cloud.archive.ArchiveActivity;
import com.sellarel.cloud.archive.RecordReportActivity;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.home.adapter.HomeRecordAdapter;
import com.sellarel.cloud.home.presenter.HomeServicePresenter;
import com.sellarel.cloud.home.model.HomeScheme;
import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.bean.RecordCommentStatusList;
import com.sellarel.cloud.karte.ui.KarteActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.extraneal.ExtranealRecipeActivity;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSyncController;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.kidney.databinding.HomeRecordBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.medication.ActivityMedicationMain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class HomeRecordFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

    /**
     * Request code for the recipe-entry screen; onActivityResult starts the DF measurement only
     * when a result with this code comes back as RESULT_OK.
     */
    private static final int REQUEST_CONFIRM_RECIPE = 577;

    HomeServicePresenter homeStore;
    private View rootView;
    HomeRecordBinding binding;
    private RecordDataModel recordModel;
    private HomeRecordAdapter adapter;
    private ModuleController<?>[] modules;
    /**
     * Layout scheme that applyScheme keeps unless a non-null scheme replaces it; only "F" and "G"
     * show an extra panel, so the default shows neither.
     */
    private String mode = "B";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homeStore = new HomeServicePresenter();
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its binding are kept and reused when the view is created again,
        // instead of being inflated a second time.
        if (null == rootView) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_record, container, false);
            rootView = binding.getRoot();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        // The record model must exist before reload is called on it. initModules must run before
        // applyScheme, which reads modules.
        initRecordList();
        recordModel.reload();
        initModules();
        applyScheme(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears and reloads the record list, then fetches comment statuses so that
        // rows can show them.
        refreshData();
        loadCommentStatus();
    }

    private void bindListeners() {
        binding.ivMeasure1.setOnClickListener(this);
        binding.ivMeasure2.setOnClickListener(this);
        binding.ivMeasure3.setOnClickListener(this);
        binding.ivMore.setOnClickListener(this);
        binding.ivExtraneal.setOnClickListener(this);
        binding.ivHemodialysis.setOnClickListener(this);
        binding.ivMedicine.setOnClickListener(this);
        binding.ivCheckList.setOnClickListener(this);
        binding.ivKarte.setOnClickListener(this);
        binding.tvAllArchive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons one to three map to module indexes 0 to 2; iv_medicine's id comes from the
        // medication library's R class.
        switch (v.getId()) {
            case R.id.iv_measure1:
                startMeasure(0);
                break;
            case R.id.iv_measure2:
                startMeasure(1);
                break;
            case R.id.iv_measure3:
                startMeasure(2);
                break;
            case R.id.iv_hemodialysis:
                MeasureActivity.launchWithFlags(getContext(), MeasureFactory.getModuleByType(DeviceType2.HD).getMeasureFragmentProxy(), false, false, false);
                break;
            case R.id.iv_extraneal:
                loadExtranealRecipe();
                break;
            case com.sellarel.medication.R.id.iv_medicine:
                ActivityMedicationMain.start(getActivity(), AccountProxy.getInstance().getCurrentAccount());
                break;
            case R.id.iv_check_list:
                startActivity(new Intent(getActivity(), RecordReportActivity.class));
                break;
            case R.id.iv_karte:
                KarteActivity.start(getContext());
                break;
            case R.id.iv_more:
                CentreDetectionActivity.start(getContext());
                break;
            case R.id.tv_all_archive:
                startActivity(new Intent(getContext(), ArchiveActivity.class));
                break;
        }
    }

    /**
     * The recipe saved in AccountPreferences is used if present; otherwise it is fetched from the
     * server with the account's access token, saved locally, then shown, so later taps skip the
     * network call. The toasts appear only when FrameworkFlags.verboseMode is set.
     */
    private void loadExtranealRecipe() {
        ExtranealRecipe extranealPrescription = AccountPreferences.getInstance().getExtranealPrescription();
        if (extranealPrescription == null) {
            addSubscription(new ExtranealSyncController().fetchRecords(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                    .subscribe(new CloudSubscriber(getActivity()) {

                        @Override
                        public void onNext(Object data) {
                            onRecipeLoaded((ExtranealRecipe) data);
                        }

                        public void onRecipeLoaded(ExtranealRecipe data) {
                            if (FrameworkFlags.verboseMode) {
                                ToastUtil.show(HomeRecordFragment.this.getContext(), "获取在线腹透方案成功！");
                            }
                            AccountPreferences.getInstance().setExtranealPrescription(data);
                            if (FrameworkFlags.verboseMode) {
                                ToastUtil.show(HomeRecordFragment.this.getContext(), "存储本地腹透方案成功！");
                            }
                            HomeRecordFragment.this.showExtranealRecipe(data);
                        }
                    }));
        } else {
            showExtranealRecipe(extranealPrescription);
        }
    }

    /**
     * A recipe with a null or empty item list first opens the recipe-entry screen for a result;
     * one with items goes straight to the DF measurement.
     */
    private void showExtranealRecipe(ExtranealRecipe recipe) {
        List<ExtranealRecipeItem> items = recipe.getItems();
        if (items == null || items.isEmpty()) {
            Intent intent = new Intent(getContext(), ExtranealRecipeActivity.class);
            startActivityForResult(intent, REQUEST_CONFIRM_RECIPE);
        } else {
            MeasureActivity.start(getContext(), MeasureFactory
                    .getModuleByType(DeviceType2.DF).getMeasureFragmentProxy());
        }
    }

    /**
     * Fetches comment statuses for the current account's id and passes them to the adapter.
     */
    private void loadCommentStatus() {
        addSubscription(HospitalService.getCommentStatus(
                AccountProxy.getInstance().getCurrentAccount().getId())
                .subscribe(new CloudSubscriber(getActivity()) {

                    @Override
                    public void onNext(Object data) {
                        handleCommentStatus((RecordCommentStatusList) data);
                    }

                    public void handleCommentStatus(RecordCommentStatusList data) {
                        // initMap runs before the list reaches the adapter, and
                        // notifyDataSetChanged redraws the rows that are already bound.
                        data.initMap();
                        HomeRecordFragment.this.adapter.setCommentStatusList(data);
                        HomeRecordFragment.this.adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM_RECIPE && resultCode == Activity.RESULT_OK) {
            MeasureActivity.start(getContext(), MeasureFactory
                    .getModuleByType(DeviceType2.DF).getMeasureFragmentProxy());
        }
    }

    /**
     * Array order fixes the slot mapping: index 0 is BP, 1 is WEIGHT, 2 is FHM, as used by
     * startMeasure and applyScheme.
     */
    private void initModules() {
        modules = new ModuleController<?>[]{
                MeasureFactory.getModuleByType(DeviceType2.BP),
                MeasureFactory.getModuleByType(DeviceType2.WEIGHT),
                MeasureFactory.getModuleByType(DeviceType2.FHM)
        };
    }

    /**
     * With a null scheme, every slot up to the module count is shown. A scheme supplies only its
     * module list's size and its mode; the three modules in the slots stay the same.
     */
    private void applyScheme(HomeScheme scheme) {
        LinearLayout[] ls = new LinearLayout[]{binding.llMeasure1, binding.llMeasure2, binding.llMeasure3};
        ImageView[] icons = new ImageView[]{binding.ivMeasure1, binding.ivMeasure2, binding.ivMeasure3};
        TextView[] labels = new TextView[]{binding.tvMeasure1, binding.tvMeasure2, binding.tvMeasure3};
        int count = modules.length;
        if (scheme != null) {
            count = scheme.getModules().size();
            mode = scheme.getScheme();
        }
        // 第一个入口不在此处设置
        for (int i = 1; i < ls.length; i++) {
            if (modules[i] != null) {
                labels[i].setText(modules[i].getName());
                ImageLoader.displayImage(modules[i].getDisplayDrawable(),icons[i],true);
            }
            ls[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        ImageLoader.displayImage(R.drawable.record_ic_more,binding.ivMore,true);
        binding.tvMore.setText("其他");
        binding.llSchemeF.setVisibility(TextUtils.equals("F", mode) ? View.VISIBLE : View.GONE);
        binding.llSchemeG.setVisibility(TextUtils.equals("G", mode) ? View.VISIBLE : View.GONE);
    }

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException; the onClick cases pass only
     * 0, 1 and 2.
     */
    private void startMeasure(int index) {
        // index must be 0 to 2 to match the order in initModules. The first flag is the inverse of
        // allowManualInput.
        MeasureActivity.launchWithFlags(getContext(), modules[index].getMeasureFragmentProxy(), !modules[index].allowManualInput(), true, false);
    }

    private void initRecordList() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each call builds a new model for the current account, and the adapter is handed the
        // model's use-log list directly.
        recordModel = new RecordDataModel();
        recordModel.setAccount(AccountProxy.getInstance().getCurrentAccount());
        adapter = new HomeRecordAdapter(getContext());
        adapter.setRecords(recordModel.getUseLogs());
        // As an observer, the adapter is told of each change to the model; onDetach removes it.
        recordModel.addObserver(adapter);
        // A pull-to-refresh empties the list before reloading, so old and new records are not
        // mixed. loadMore then stops the spinner.
        binding.recyclerView.setRefreshListener(() -> {
            if (recordModel != null) {
                adapter.clearRecords();
                recordModel.reload();
                loadMore();
            }
        });
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Showing the footer loads the next page through loadMore.
                HomeRecordFragment.this.loadMore();
            }

            @Override
            public void onMoreClick() {
            }
        });
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops the model from notifying this adapter once the fragment is detached.
        if (null != recordModel) {
            recordModel.deleteObserver(adapter);
        }
        // Pairs with the registration in onAttach.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * The refresh spinner is turned off right after the model's loadMore call, for both a
     * pull-to-refresh and a footer load; with no model yet, nothing happens.
     */
    protected void loadMore() {
        if (recordModel != null) {
            recordModel.loadMore();
            binding.recyclerView.setRefreshing(false);
        }
    }

    private void updateEmptyState() {
        // An invisible fragment leaves the empty or list view as it is.
        if (!isVisible()) {
            return;
        }

        if (adapter != null && recordModel != null) {
            // The choice rests only on the adapter's records: with none, the recycler shows its
            // empty view.
            if (adapter.getRecords().isEmpty()) {
                binding.recyclerView.showEmpty();
            } else {
                binding.recyclerView.showRecycler();
            }
        }
    }

    /**
     * Clears, reloads and pages like a pull-to-refresh, then sets the empty view; with no model
     * yet it only updates the empty state.
     */
    private void refreshData() {
        if (recordModel != null) {
            adapter.clearRecords();
            recordModel.reload();
            loadMore();
        }
        updateEmptyState();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events can still arrive after detach until the listener is removed, and these are
        // ignored.
        if (isDetached()) {
            return;
        }

        // 模块或历史数据变化时，重新加载记录
        if (event.getPropertyName().equals("property_refresh_my_modules") || event.getPropertyName().equals("property_refresh_history_data")) {
            if (recordModel != null) {
                recordModel.reload();
            }
            refreshData();
        }

        // This event only redraws the existing rows; it does not reload records, and it is skipped
        // until the model and adapter exist.
        if ("property_refrash_uselog_update".equals(event.getPropertyName())) {
            if (recordModel == null || adapter == null) return;
            adapter.notifyDataSetChanged();
        }
    }
}
