/*
 * Shows the recent check-list reports from the cache controller, lets the user tick entries, and
 * sends the ticked records for sharing. onCreate reads how many items the caller has already
 * added, gives that count to the adapter, and then loads the list asynchronously. Each toggle
 * refreshes the "already added" label with the selection size plus that count. On send, the ticked
 * positions become record IDs and are shared with the account's access token. The returned data
 * IDs are joined with commas into the "dataIds" result extra before the activity finishes.
 */
package com.sellarel.cloud.archive;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.cloud.archive.adapter.NearCheckDateAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.AlreadyAddBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.EmptySubscriber;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>选择报告单
 */
public class NearCheckListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the list delivered from loadRecent only when that list is non-empty; otherwise
     * it stays this initial empty list.
     */
    private List<CheckListFactor> checkFactors = new ArrayList<>();
    AlreadyAddBinding binding;
    RecyclerView recyclerView;
    NearCheckDateAdapter adapter;
    private CheckListController cacheController;
    /**
     * Number of items the caller reports as already added, read from the "dataId_size" extra with
     * default 0; it is the base that the current selection size is added to for the label.
     */
    private int alreadyAddCount = 0;

    /**
     * 初始化actionBar
     */
    private void initActionBar() {
        binding.toolBar.actionbarTitle.setText("近期报告单");
        binding.toolBar.actionbarRightText.setText("发送");
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarRight.setVisibility(View.GONE);
        binding.toolBar.actionbarRightText.setOnClickListener(this);
        binding.toolBar.actionbarLeft.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_near_check_list);
        // Read before initRecyclerView, because that method passes this count to the adapter.
        alreadyAddCount = getIntent().getIntExtra("dataId_size", 0);
        recyclerView = binding.recyclerView;
        initActionBar();
        initRecyclerView();
        // The controller is fetched before loadCheckList and before the item click listener, since
        // both use it.
        cacheController = ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl();
        binding.alreadyAddText.setText(getString(R.string.near_check_already_add, alreadyAddCount + ""));
        loadCheckList();
        setItemClickListener();

    }

    private void setItemClickListener() {
        adapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                switch (view.getId()) {
                    case R.id.rl_near_check: {
                        List<String> keys = cacheController.getExcludedTypes();
                        // The position indexes the adapter's current items, which are the list
                        // last set from loadRecent.
                        CheckListFactor factor = adapter.getItems().get(position);
                        // Types not among the excluded types open the custom history detail by
                        // measure UID. Excluded types open the check-list detail with the whole
                        // factor.
                        if (!keys.contains(factor.getValueType())) {
                            CustomCheckHistoryDetailAvtivity.start(NearCheckListActivity.this, factor.getMeasureUID(), true);
                        } else {
                            CheckListDetailActivity.start(NearCheckListActivity.this, factor, true);
                        }
                        break;

                    }
                    case R.id.rb:
                        adapter.toggleSelection(view.getContext(), position);
                        // The label counts selected plus already added; for example 2 already
                        // added and 3 ticked shows 5.
                        int count = adapter.getSelectedPositions().size() + alreadyAddCount;
                        binding.alreadyAddText.setText(getString(R.string.near_check_already_add, count + ""));
                        break;

                }
            }
        });
    }

    private void initRecyclerView() {
        adapter = new NearCheckDateAdapter();
        // Hands the already-added count to the adapter before any items are set.
        adapter.setSelectedCount(alreadyAddCount);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleItemDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK with request code 100 is forwarded, passing the child's intent
            // unchanged as this activity's result before closing; any other result is ignored.
            if (requestCode == 100) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 获取近期报告单
     */
    public void loadCheckList() {
        addSubscription(cacheController.loadRecent().subscribe(new EmptySubscriber<List<CheckListFactor>>() {
            @Override
            public void onNext(List<CheckListFactor> factor) {
                super.onNext(factor);
                // A null or empty list shows the no-data layout and hides the list, leaving the
                // adapter's previous items in place.
                if (factor != null && !factor.isEmpty()) {
                    binding.noDataLayout.setVisibility(View.GONE);
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    checkFactors = factor;
                    adapter.setItems(checkFactors);
                } else {
                    binding.noDataLayout.setVisibility(View.VISIBLE);
                    binding.recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors only get the EmptySubscriber handling; the visible layout is left
                // unchanged.
                super.onError(throwable);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_right_text) {
            submitSelected();
        }
        // Two separate checks rather than else-if; a view id matches at most one of them.
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }

    private void submitSelected() {
        List<Integer> positions = adapter.getSelectedPositions();
        // With nothing ticked, only a toast is shown and no request is made.
        if (positions.isEmpty()) {
            ToastUtil.show(this, "请至少选择一项报告单");
            return;
        }

        List<Integer> IDList = new ArrayList<>();

        for (Integer pos : positions) {
            // Each selected position is mapped to the record ID of the adapter item at that index,
            // in the order the adapter returns the positions.
            IDList.add(adapter.getItems().get(pos.intValue()).getRecordID());
        }

        addSubscription(
                cacheController.shareFactors(cacheController.getAccount().getAccessToken(), IDList).subscribe(new ProgressSubScribe<List<String>>(this, "") {
                    @Override
                    public void onNext(List<String> dataID) {
                        super.onNext(dataID);
                        // Joins the IDs with commas and trims the trailing one: ["a","b"] gives
                        // "a,b,", then "a,b"; an empty list gives "".
                        String s = "";
                        for (String i : dataID) {
                            s = s + i + ",";
                        }
                        if (s.endsWith(",")) {
                            s = s.substring(0, s.length() - 1);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("dataIds", s);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
        );

    }
}
