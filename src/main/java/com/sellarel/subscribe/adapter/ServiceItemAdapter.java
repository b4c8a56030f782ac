/*
 * Shows ServicePrice items in a RecyclerView through ServiceImageViewHolder rows. setItems keeps
 * the caller's list object and redraws, and each new holder gets whatever click listener the
 * adapter holds at that moment.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServicePrice;
import com.sellarel.subscribe.viewholder.ServiceImageViewHolder;
import com.sellarel.widget.MessageViewHolder;

import java.util.List;

public class ServiceItemAdapter extends RecyclerView.Adapter {
    private List<ServicePrice> items;
    private Context context;
    private MessageViewHolder.OnItemClickListener listener;

    public ServiceItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ServicePrice> items) {
        // The list is held, not copied, so changes the caller makes to it show only after a notify
        // call such as the next setItems.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ServiceImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        ServiceImageViewHolder recyclerViewHolder = new ServiceImageViewHolder(LayoutInflater.from(context).inflate(R.layout.service_item_item, parent, false));
        // A holder keeps the listener it gets here, so setListener reaches only holders created
        // after that call.
        recyclerViewHolder.setListener(listener);

        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ServiceImageViewHolder) holder, position);
    }

    public void bindViewHolder(ServiceImageViewHolder viewHolder, int position) {
        viewHolder.bind(this.items.get(position));
    }

    public void setListener(MessageViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setItems supplies a non-null list.
        return items == null ? 0 : items.size();
    }
}
