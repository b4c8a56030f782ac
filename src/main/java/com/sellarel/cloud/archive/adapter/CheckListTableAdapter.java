/*
 * Shows check records as table rows, each with a date cell and a horizontal list of value cells
 * laid out against a shared set of columns. The horizontal offset lives in scrollOffset. When any
 * row scrolls, its listener stores the new offset and syncScroll moves every row holder created so
 * far, plus an optional outer scroll view, to match. New rows scroll to the offset once their
 * posted task runs. Tapping the date or any cell opens the detail screen for that row's record.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sellarel.cloud.archive.CheckListDetailActivity;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.RecyclerListBinding;
import com.sellarel.mcloud.kidney.databinding.TableCellBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.ScrollToRecycerView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CheckListTableAdapter extends RecyclerView.Adapter {
    /**
     * The list passed to setFactors is kept rather than copied, and addFactors appends to that
     * same list.
     */
    List<CheckListFactor> factors = new ArrayList<>();
    /**
     * Column order and count shared by every row adapter; each row shows exactly one cell per
     * column.
     */
    List<CheckListFactor.CheckFactor> columns = new ArrayList<>();
    /**
     * Every holder ever created is kept here and none is removed, so syncScroll also moves rows
     * that are off screen or waiting for reuse.
     */
    private List<TableRowViewHolder> rowHolders = new ArrayList<>();
    private ScrollToRecycerView scrollView;
    /**
     * Horizontal offset in pixels that every row and the outer scroll view are brought to.
     */
    public int scrollOffset = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TableRowViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public CheckListTableAdapter(List<CheckListFactor.CheckFactor> columns) {
        this.columns = columns;
    }

    public void setFactors(List<CheckListFactor> factors) {
        this.factors = factors;
        notifyDataSetChanged();
    }

    public List<CheckListFactor> getFactors() {
        return factors;
    }

    public void addFactors(List<CheckListFactor> factors) {
        this.factors.addAll(factors);
        notifyDataSetChanged();
    }

    public void setScrollView(ScrollToRecycerView scrollView) {
        this.scrollView = scrollView;
    }

    public TableRowViewHolder newViewHolder(ViewGroup parent, int viewType) {
        final TableRowViewHolder holder = new TableRowViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checklist_table, parent, false));

        // Posted, so the scroll runs after this call returns and uses the offset current at that
        // time; a row created after the user scrolled then opens aligned with the others.
        holder.binding.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                holder.binding.recyclerView.scrollTo(scrollOffset, 0);
            }
        });
        // Keep the horizontal offset of all rows in sync
        holder.binding.recyclerView.setOnScrollChangedListener(new ScrollToRecycerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                // Stops the feedback loop: syncScroll scrolls the other rows, their listeners fire
                // with the same offset, and they return here instead of syncing again.
                if (scrollOffset == l)
                    return;
                scrollOffset = l;
                syncScroll();
            }
        });
        rowHolders.add(holder);
        return holder;
    }

    public void bindItem(TableRowViewHolder holder, int position) {
        // Captured by the click listeners below, so a tap opens the record this holder was last
        // bound to.
        final CheckListFactor factor = factors.get(position);
        try {
            holder.binding.timeText.setText(formatDate(factor.getValueDate()));
        } catch (ParseException e) {
            // On a parse failure the time text is cleared, so a recycled row does not keep its
            // earlier date.
            holder.binding.timeText.setText("");
            e.printStackTrace();
        }
        holder.binding.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(factor, v);
            }
        });
        List<CheckListFactor.CheckFactor> data = factor.getCheckItemList();
        // The row adapter, layout manager and divider are set up once per holder; a rebind only
        // swaps the row data, so dividers are not added twice.
        if (holder.rowAdapter == null) {
            // Cells start 88 dp wide, before the stretch in TableRowAdapter.newViewHolder.
            holder.rowAdapter = new TableRowAdapter(DensityUtil.dpToPxInt(holder.binding.getRoot()
                    .getContext(), 88.0F), columns);
            holder.binding.recyclerView.setLayoutManager(
                    new LinearLayoutManager(holder.binding.getRoot().getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.binding.recyclerView.addItemDecoration(new DividerItemDecoration(holder.itemView.getContext(), DividerItemDecoration.HORIZONTAL));
            holder.binding.recyclerView.setAdapter(holder.rowAdapter);
        }
        holder.rowAdapter.setRowData(data);
        // Replaced on every bind so a reused row opens its current record, not the one it showed
        // before.
        holder.rowAdapter.setListener(new TableRowAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v) {
                openDetail(factor, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return factors.size();
    }

    public void syncScroll() {
        for (TableRowViewHolder holder : rowHolders) {
            // Rows whose getTotalDx already equals the offset are not scrolled again.
            if (holder.binding.recyclerView.getTotalDx() != scrollOffset)
                holder.binding.recyclerView.scrollTo(scrollOffset, 0);
        }
        if (scrollView != null) {
            scrollView.scrollTo(scrollOffset, 0);
        }
    }

    /**
     * Parses with PARSE_FORMAT and reformats with DISPLAY_FORMAT; an unparseable string throws
     * ParseException, which bindItem turns into an empty date.
     */
    public String formatDate(String date) throws ParseException {
        return DateUtils.DISPLAY_FORMAT.format(DateUtils.PARSE_FORMAT.parse(date));
    }

    private void openDetail(CheckListFactor factor, View v) {
        CheckListDetailActivity.start(v.getContext(), factor);
    }

    /**
     * Adapter for one row's cells. It shows one cell per shared column, filled from the row's
     * factor of the same display name when there is one.
     */
    static class TableRowAdapter extends RecyclerView.Adapter {
        ItemClickListener listener;
        private List<CheckListFactor.CheckFactor> visibleColumns = new ArrayList<>();
        List<CheckListFactor.CheckFactor> columns = new ArrayList<>();
        int cellWidth;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TableCellViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public TableRowAdapter(int cellWidth, List<CheckListFactor.CheckFactor> columns) {
            this.cellWidth = cellWidth;
            this.columns = columns;
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        // Replaces each column by the row's factor of the same name, if present
        private List<CheckListFactor.CheckFactor> filterColumns(List<CheckListFactor.CheckFactor> rowData) {
            // Example: columns A, B, C and row data C, A give row A, column B, row C. A row factor
            // with no matching column is dropped, and only the first match per name is used; find
            // stays true when nothing matched.
            List<CheckListFactor.CheckFactor> list = new ArrayList<>();
            for (CheckListFactor.CheckFactor column : columns) {
                boolean find = true;
                for (CheckListFactor.CheckFactor factor : rowData) {
                    if (TextUtils.equals(column.cname, factor.cname)) {
                        find = false;
                        list.add(factor);
                        break;
                    }
                }
                if (find) {
                    list.add(column);
                }
            }
            return list;
        }

        public void setRowData(List<CheckListFactor.CheckFactor> rowData) {

            // Always as long as columns, so the positions that getItemCount allows index it
            // directly.
            visibleColumns = filterColumns(rowData);
            notifyDataSetChanged();
        }

        public TableCellViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_checklist_table, parent, false);
            WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
            int w = wm.getDefaultDisplay().getWidth();
            // Stretch the cells when they would not fill the screen width
            if (cellWidth * (getItemCount() + 1) < w) {
                // Example: cellWidth 264 px, three columns, screen 1440 px: 264 × 4 = 1056 < 1440,
                // so each cell becomes (1440 − 264) / 3 = 392 px. With more columns the cells keep
                // cellWidth and the row scrolls.
                float width = (float) (w - cellWidth) / getItemCount();
                int height = view.getLayoutParams().height;
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(Math.round(width), height));
            }
            return new TableCellViewHolder(view);
        }

        public void bindItem(TableCellViewHolder holder, int position) {
            if (columns == null || visibleColumns == null) {
                holder.binding.textView.setText("--");
                holder.binding.getRoot().setOnClickListener(null);
                return;
            }
            CheckListFactor.CheckFactor factor = visibleColumns.get(position);
            // A null entry or an empty value shows "--", so a cell never keeps text from its
            // earlier binding.
            if (factor == null) {
                holder.binding.textView.setText("--");
            } else {
                String value = factor.value;
                if (TextUtils.isEmpty(value)) {
                    holder.binding.textView.setText("--");
                } else {
                    holder.binding.textView.setText(value);
                }
            }
            // The listener field is read at click time, so a setListener call after binding still
            // reaches cells already shown.
            holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return columns.size();
        }

        static class TableCellViewHolder extends RecyclerView.ViewHolder {
            TableCellBinding binding;

            TableCellViewHolder(View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }

        public interface ItemClickListener {
            void onItemClick(View v);
        }
    }

    /**
     * Holds the row's cell adapter so bindItem can reuse it across rebinds.
     */
    static class TableRowViewHolder extends RecyclerView.ViewHolder {
        TableRowAdapter rowAdapter;
        RecyclerListBinding binding;

        TableRowViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
