/*
 * Binds each cached record under one type key to a row that shows its reformatted date and its
 * label. Row count and row data are both read live from the attached CheckListCache under the same
 * key, so setDataSource must run before the list first asks for its size. After that, each store
 * notification refreshes the rows and shows the empty view only while the count is zero.
 */
package com.sellarel.cloud.archive.adapter;

import android.view.View;

import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.ImageLabelItemBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the "CUSTOM" factors held by the CheckListCache. As an Observer it redraws whenever the store
 * notifies.
 */
public class CustomCheckAdapter extends ListBindingAdapter<CheckListFactor, ImageLabelItemBinding> implements Observer {
    /**
     * Key passed to every getSize and getList call, so the row count and the bound items always
     * come from the same list.
     */
    private String itemType = "CUSTOM";
    CheckListCache dataSource;
    private View emptyView;

    public CustomCheckAdapter() {
        super(R.layout.item_check_custom);
    }

    public void setDataSource(CheckListCache source) {
        this.dataSource = source;
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        // Reads through dataSource with no null check, and the count is fetched again on every
        // call rather than cached.
        return dataSource.getSize(itemType);
    }

    @Override
    public void bindViewHolder(DataBindingViewHolder<ImageLabelItemBinding> holder, int position) {
        ImageLabelItemBinding binding = holder.getBinding();
        // The list is fetched again for each bind, so position indexes whatever the store holds at
        // that moment.
        CheckListFactor factor = dataSource.getList(itemType).get(position);
        convert(holder, binding, factor);
    }

    @Override
    public void convert(DataBindingViewHolder<ImageLabelItemBinding> holder, ImageLabelItemBinding itemBindingView, CheckListFactor data) {
        itemBindingView.dateText.setText(formatDate(data.getValueDate()));
        itemBindingView.itemLabelText.setText(data.getItemLabel());
    }

    /**
     * Reformats a stored date string from the input pattern to the output pattern; any failure,
     * including a null or unparsable string, gives an empty label instead of an exception.
     */
    public String formatDate(String measureDate) {
        try {
            Date date = DateUtils.INPUT_FORMAT.parse(measureDate);
            return DateUtils.OUTPUT_FORMAT.format(date);
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    public List<CheckListFactor> getItems() {
        return dataSource.getList(itemType);
    }

    @Override
    public void update(Observable o, Object arg) {
        notifyDataSetChanged();
        if (emptyView != null) {
            if (getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
