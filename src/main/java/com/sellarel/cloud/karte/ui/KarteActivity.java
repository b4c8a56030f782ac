/*
 * Shows the record list filtered by category and lets the user add a record. Category codes are 0
 * for all, 4 for outpatient, 1 for operation, 2 for discharge and 3 for other. The filter menu
 * lists them in a different order, so mapFilterType and getNextFilterType convert between menu
 * position and code. Adding starts with loadModules, whose result launches
 * AddKarteContainerActivity for request 105, and a successful return reloads the list when the
 * added category is visible.
 */
package com.sellarel.cloud.karte.ui;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.di.BaseDIActivity;
import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.presenter.KartePresenter;
import com.sellarel.cloud.karte.presenter.contract.KarteContract;
import com.sellarel.cloud.karte.ui.fragment.KarteListFragment;
import com.sellarel.framework.fragment.ClickDialogFragment;
import com.sellarel.mcloud.kidney.databinding.AddRecordBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FragmentUtils;
import com.sellarel.mcloud.util.PopMenu;

import java.util.List;

public class KarteActivity extends BaseDIActivity<KartePresenter> implements View.OnClickListener, KarteContract.KarteView {

    private KarteListFragment listFragment;

    AddRecordBinding binding;

    /**
     * 筛选条件
     */
    private String[] titles;
    /**
     * 筛选类型
     */
    private int filterType = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, KarteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_karte);

        binding.llAddRecord.setOnClickListener(this);

        initViews();
        listFragment = KarteListFragment.newInstance();
        FragmentUtils.replaceFragment(getSupportFragmentManager(), listFragment, R.id.fragment);

        // The presenter is injected here, so this must come before initPresenter and the first
        // load. filterType is still 0, so all records load.
        getComponent().inject(this);
        initPresenter();
        presenter.loadKartes(this,filterType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        // 105 matches the request code used in showModules.
        if (requestCode == 105) {//添加病历
            // Reloads only if the added record's type equals the current filter or the filter is 0
            // (all). A missing type gives -1, which reloads only under the all filter.
            if (data != null && (data.getIntExtra("type", -1) == filterType || filterType == 0)) {
                getPresenter().loadKartes(this,filterType);
            }
        }
    }

    private void initViews() {

        binding.actionBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.actionBar.actionbarLeft.setOnClickListener(this);
        binding.actionBar.actionbarTitle.setText(com.sellarel.mcloud.rafy.R.string.module_karte);

        binding.actionBar.actionbarRight.setImageResource(R.drawable.zlrecord_chooseicon);
        binding.actionBar.actionbarRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                showFilterMenu(v);
                break;
            case R.id.ll_add_record:
                // The dialog's option views call back into this same onClick, which is why their
                // ids are handled below.
                ClickDialogFragment.newInstance(R.layout.dialog_fragment_add_karte_record,new int[]{R.id.tv_outpatient_note,R.id.tv_operation_note,R.id.tv_out_hosp,R.id.tv_other_note,R.id.tv_off})
                        .setDefaultClickListener(this)
                        .show(getSupportFragmentManager(),"BottomFragment");
                break;
            // Each option loads modules for its category code, and the result arrives in
            // showModules.
            case R.id.tv_outpatient_note:
                presenter.loadModules(this,4);
                break;
            case R.id.tv_operation_note:
                presenter.loadModules(this,1);
                break;
            case R.id.tv_out_hosp:
                presenter.loadModules(this,2);
                break;
            case R.id.tv_other_note:
                presenter.loadModules(this,3);
                break;
        }
    }

    //显示筛选菜单
    private void showFilterMenu(View v) {


        // Built once on first use, in the menu order outpatient, operation, discharge, other, all.
        if (titles == null) {
            titles = new String[]{getString(com.sellarel.mcloud.rafy.R.string.karte_outpatient_note), getString(com.sellarel.mcloud.rafy.R.string.karte_operation_note), getString(com.sellarel.mcloud.rafy.R.string.karte_discharge_summary), getString(com.sellarel.mcloud.rafy.R.string.karte_other_note), getString(com.sellarel.mcloud.rafy.R.string.karte_all)};
        }
        // The highlighted item is the menu position of the current filter, so filter 0 (all)
        // highlights position 4.
        PopMenu.create(this).setItems(titles, getNextFilterType()).setOnPopItemClickListener(new PopMenu.OnPopItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position becomes a category code, so position 0 (outpatient) becomes 4. The
                // modulo by titles.length (5) leaves 0 to 4 unchanged. filterType is set later,
                // when the results reach showKartes.
                presenter.loadKartes(KarteActivity.this,mapFilterType(position)%titles.length);
            }
        }).show(v, -120, 0);
    }

    /**
     * Menu position 0 is outpatient (code 4) and position 4 is all (code 0). Positions 1 to 3
     * already equal their codes.
     */
    private int mapFilterType(int position){
        // 交换0和4的position
        if (position == 0) {
            position = 4;
        } else if (position == 4) {
            position = 0;
        }
        return position;
    }

    /**
     * Inverse of mapFilterType: turns the current code into its menu position by swapping 0 and 4
     * the same way.
     */
    private int getNextFilterType() {
        int nextType = filterType;
        if (filterType == 4) {
            nextType = 0;
        } else if (filterType == 0) {
            nextType = 4;
        }
        return nextType;
    }

    @Override
    public void showKartes(int type,List<Karte> kartes) {

        // Only a delivered result changes the filter, so the menu keeps the old choice until data
        // arrives.
        filterType = type;

        listFragment.showKarteList(kartes);
    }

    @Override
    public void showModules(int type,List<KarteModule> modules) {

        // The type travels with the list, so the add screen gets the category even when the list
        // is empty.
        KarteModule.ModuleBundle bundle = new KarteModule.ModuleBundle();
        bundle.modules = modules;
        bundle.type = type;

        Intent intent = new Intent(KarteActivity.this, AddKarteContainerActivity.class);
        intent.putExtra("KarteModule_List",bundle);
        startActivityForResult(intent, 105);
    }

}
