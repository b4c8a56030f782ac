/*
 * RecyclerView adapter for TemperatureListItem rows. Each row holder gets the adapter's handler;
 * message 1000 with arg1 set to a position removes that item, refreshes the list and, once the
 * list is empty, posts a TemperatureListChangedEvent on EventBus. setItems replaces the whole
 * content but ignores empty input.
 */
package com.sellarel.cloud.measure.basebodytemperature.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;
import com.sellarel.cloud.measure.basebodytemperature.event.TemperatureListChangedEvent;
import com.sellarel.cloud.measure.basebodytemperature.viewholder.TemperatureViewHolder;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TemperatureListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list used for binding, removal and the item count; getItems returns this same list.
     */
    private List<TemperatureListItem> items = new ArrayList<>();
    /**
     * A Handler built with no arguments uses the looper of the creating thread, so the adapter
     * must be created on a thread with a looper, and removals run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 删除 arg1 位置的列表项
                case 1000:
                    // arg1 is an index into items; for example, with 3 items arg1 = 2 removes the
                    // last one, and an index out of range throws IndexOutOfBoundsException.
                    items.remove(msg.arg1);
                    notifyDataSetChanged();
                    // The event fires only when the last item has been removed.
                    if (items.size() == 0) {
                        EventBus.getDefault().post(new TemperatureListChangedEvent());
                    }
                    break;
            }
        }
    };

    /**
     * 绑定viewHolder到列表位置。
     */
    public void bindHolder(TemperatureViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * 生成ViewHolder。
     */
    public TemperatureViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, and each holder gets the adapter's handler.
        return new TemperatureViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bbt_temperature_list, null), handler);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((TemperatureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取当前的列表项。
     */
    public synchronized List<TemperatureListItem> getItems() {
        // Callers get the live list; changing it does not notify the adapter.
        return items;
    }

    /**
     * 将数据设置到适配器中。
     */
    public void setItems(ArrayList<TemperatureListItem> data) {
        // Empty input keeps the current items, so setItems cannot be used to clear the list.
        if (CollectionUtil.isEmpty(data)) {
            return;
        }
        // The elements are copied into the adapter's own list, so later changes to the data list
        // do not affect it.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }
}
