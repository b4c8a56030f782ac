/*
 * Shows one row per PdBean, each with summary cells and a nested ExtSubTableAdapter list of that
 * bean's records, inside a horizontal scroll view. Every row and the header share one horizontal
 * offset. A row's scroll callback stores the new offset, and syncScrollPositions pushes it to
 * every created holder and to the header. Newly created and newly attached rows are moved to the
 * same offset. setBeans replaces the list, prependBeans inserts at the front, and clearAll empties
 * the list and cache without notifying.
 */
package com.sellarel.cloud.measure.extraneal.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.sellarel.cloud.measure.extraneal.bean.PdBean;
import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.kidney.databinding.PdHorizontalBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableViewHolder> {


    /**
     * May be null; syncing then moves only the rows.
     */
    HorizontalScrollView header;
    /**
     * Each created holder is added here so syncing also reaches rows that are off screen or
     * recycled.
     */
    List<TableViewHolder> holders = new ArrayList<>();
    private List<PdBean> beans = new ArrayList<>();
    private volatile Map<String, List<PdBean>> cache = new HashMap<>();
    private String dateFormat = "%02d";
    /**
     * The shared horizontal offset applied to every row and the header.
     */
    int scrollX = 0;

    public TableAdapter(HorizontalScrollView header) {
        this.header = header;
    }

    /**
     * 全新的设置！
     *
     * @param beans 表格数据
     */
    public void setBeans(List<PdBean> beans) {
        // Keeps the caller's list by reference, so later prependBeans and clearAll calls modify
        // that same list.
        this.beans = beans;
        notifyDataSetChanged();
    }
    public void prependBeans(List<PdBean> beans) {
        // Inserts the new beans before the existing ones, keeping their own order.
        this.beans.addAll(0,beans);
        notifyDataSetChanged();
    }


    /**
     * 清空缓存以及数据
     */
    public void clearAll() {
        // Does not notify the adapter, so the caller must refresh the view afterwards.
        cache.clear();
        beans.clear();
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
        syncScrollPositions();
    }

    @Override
    public TableViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final TableViewHolder holder = new TableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_extraneal_table, parent, false));
        // Posted so the scroll runs after layout, when the content width is known; it reads
        // scrollX when it runs, not when the holder is created.
        holder.binding.horizontalScroll.post(new Runnable() {
            @Override
            public void run() {
                holder.binding.horizontalScroll.scrollTo(scrollX, 0);
            }
        });
        // Every row shares the one listener, so scrolling any row drives all the others.
        holder.binding.horizontalScroll.setScrollListener(scrollListener);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position) {
        holder.bind(position, beans.get(position));
    }

    @Override
    public void onViewAttachedToWindow(TableViewHolder holder) {
        // Delegates to onViewAttached, which calls the superclass and then realigns the newly
        // attached row.
        onViewAttached(holder);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }


    private CallbackScrollView.ScrollListener scrollListener = new CallbackScrollView.ScrollListener() {
        @Override
        public void onScroll(CallbackScrollView scrollView, int x, int y, int oldx, int oldy) {
            // Stops a feedback loop: syncing scrolls the other rows, their callbacks report the
            // same x, and they return here.
            if (scrollX == x) {
                return;
            }
            scrollX = x;
            syncScrollPositions();
        }
    };

    public void syncScrollPositions() {
        for (TableViewHolder holder : holders) {
            // Skips rows already at the offset, including the row whose scroll triggered the sync.
            if (holder.binding.horizontalScroll.getScrollX() != scrollX) {
                holder.binding.horizontalScroll.scrollTo(scrollX, 0);
            }
        }

        if (header != null) {
            header.scrollTo(scrollX, 0);
        }
    }

    public void onBeansUpdated(List<PdBean> beans) {
    }

    public void onViewAttached(TableViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        syncScrollPositions();
    }

    class TableViewHolder extends RecyclerView.ViewHolder {

        private PdHorizontalBinding binding;
        private ExtSubTableAdapter subAdapter;

        public TableViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Each row owns its nested list and sub-adapter, created once and refilled on every
            // rebind through setRecords.
            binding.pdList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            binding.pdList.setHasFixedSize(true);
            binding.pdList.addItemDecoration(new SimpleItemDecoration(itemView.getContext()));
            subAdapter = new ExtSubTableAdapter(itemView.getContext());
            binding.pdList.setAdapter(subAdapter);
        }

        public void bind(int position, PdBean model) {

            // A weight of 0 is shown as "--".
            if (model.getWeight() != 0f) {
                binding.weightText.setText(String.valueOf(model.getWeight()));
            } else {
                binding.weightText.setText("--");
            }


            if (model.getUrinaryProduction() != 0) {
                binding.urinaryVolumeText.setText(String.valueOf(model.getUrinaryProduction()));
            } else {
                binding.urinaryVolumeText.setText("--");
            }

            List<Extraneal> extranealList = model.getExtranealList();
            // Total drainage across the bean's records. If nothing was drained, outflow and total
            // both show "--" in the hint colour, whatever the bean holds.
            int allDrainage = 0;
            for (int i = 0; i < extranealList.size(); i++) {
                allDrainage += extranealList.get(i).getDrainage();
            }
            if (allDrainage <= 0) {
                binding.outflowText.setText("--");
                binding.outflowText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_text_color));
                binding.totalText.setText("--");
                binding.totalText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_text_color));
            } else {
                // Integer.MIN_VALUE marks an outflow with no value. In this branch something was
                // drained, so the cell then shows "0" in the emergency colour.
                if (model.getOutflow() != Integer.MIN_VALUE) {
                    binding.outflowText.setText(String.valueOf(model.getOutflow()));
                    // An outflow of 400 or less uses the emergency colour: 400 is highlighted, 401
                    // is not.
                    if (model.getOutflow() <= 400) {
                        binding.outflowText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_emergency_text_color));
                    } else {
                        binding.outflowText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_text_color));
                    }
                } else {
                    if (allDrainage > 0) {
                        binding.outflowText.setText(String.valueOf("0"));
                        binding.outflowText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_emergency_text_color));
                    } else {
                        binding.outflowText.setText("--");
                        binding.outflowText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_text_color));
                    }
                }
                // A total of -1000 or lower is highlighted, so -1000 is highlighted and -999 is
                // not. A total of exactly 0 with drainage shows "0" in the emergency colour.
                if (model.getTotal() != 0) {
                    binding.totalText.setText(String.valueOf(model.getTotal()));
                    if (model.getTotal() <= -1000) {
                        binding.totalText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_emergency_text_color));
                    } else {
                        binding.totalText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_text_color));
                    }
                } else {
                    if (allDrainage > 0) {
                        binding.totalText.setText(String.valueOf(model.getTotal()));
                        binding.totalText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_emergency_text_color));
                    } else {
                        binding.totalText.setText("--");
                        binding.totalText.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.fragment_extraneal_table_hint_text_color));
                    }
                }
            }


            binding.bpText.setText(model.getBp());

            // Needs a measure UID of at least 8 characters. Characters 6–7 are read as the day and
            // 4–5 as the month label.
            String date = model.getMeasureUID().substring(6, 8);

            binding.dayText.setText(model.getMeasureUID().substring(6, 8));
            // The first of a month shows the month instead of the day, e.g. characters 4–7 of
            // "0301" show "03月". Otherwise the last row shows 今天 and all other rows show the day.
            if (TextUtils.equals("01", date)) {
                binding.dayText.setText(model.getMeasureUID().substring(4, 6) + "月");
            } else if (position == beans.size() - 1) {
                binding.dayText.setText("今天");
            } else {
                binding.dayText.setText(date);
            }

            // setRecords redraws the nested list for this bean's records.
            subAdapter.setRecords(model.getExtranealList());
        }
    }
}
