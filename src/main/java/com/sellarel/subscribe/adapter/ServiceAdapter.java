/*
 * Shows services from a private list, with an optional header row and a placeholder row. setItems
 * copies the given list, adds a header at the front when asked, strips every entry whose serviceId
 * is -153, then inserts one new placeholder where the leading system services end. getItemViewType
 * chooses -153, -152 or -151, createItemHolder turns that into an empty, service or department
 * holder, and bindItem hands each holder its ServiceInfo.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.viewholder.ReminderEmptyViewHolder;
import com.sellarel.subscribe.viewholder.ReminderToggleViewHolder;
import com.sellarel.subscribe.viewholder.ReminderViewHolder;
import com.sellarel.widget.MessageViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceAdapter extends BaseServiceAdapter {
    private List<ServiceInfo> items = new ArrayList<>();
    private boolean hasHeader = false;
    private boolean allowEdit = true;
    // view types: -153 placeholder item, -152 service item, -151 department item
    private int viewType = -152;

    public ServiceAdapter() {
    }

    public ServiceAdapter(int viewType) {
        hasHeader = false;
        this.viewType = viewType;
    }

    public ServiceAdapter(boolean hasHeader) {
        this.hasHeader = hasHeader;
        items.clear();
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setItems(List<ServiceInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        if (hasHeader) {
            this.items.add(0, ServiceInfo.createHeader());
        }
        removeFakeItems();
        notifyDataSetChanged();
    }

    private void removeFakeItems() {
        Iterator<ServiceInfo> it = items.iterator();
        while (it.hasNext()) {
            // Placeholders from the caller's list are removed first, so each setItems call ends
            // with at most the one inserted next.
            if (it.next().getServiceId() == -153) {
                it.remove();
            }
        }
        insertFakeItem();
    }

    // When the list starts with system services, a placeholder goes before the first other service
    private void insertFakeItem() {
        // For example, types system, system, other get a placeholder at index 2, before the first
        // non-system item. If the first item is not a system service, or all items are, nothing is
        // inserted.
        for (int i = 0; i < items.size(); i++) {
            if (i == 0 && !TextUtils.equals(items.get(i).getType(), "system")) {
                break;
            }
            if (TextUtils.equals(items.get(i).getType(), "system")) {
                continue;
            }
            items.add(i, new ServiceInfo().setServiceId(-153));
            break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder<ServiceInfo>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public MessageViewHolder<ServiceInfo> createItemHolder(ViewGroup parent, int viewType) {
        MessageViewHolder<ServiceInfo> viewHolder;
        // Placeholder rows get no listener; the other two kinds get the base adapter's listener.
        if (viewType == -153) {// add empty view type
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_list_item_fake, null);
            viewHolder = new ReminderEmptyViewHolder(parentView);
        } else if (viewType == -151) {
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_list_item_service_department, null);
            viewHolder = new ReminderViewHolder(parentView);
            viewHolder.setListener(listener);
        } else {// add reminder view type
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_list_item_service, null);
            viewHolder = new ReminderToggleViewHolder(parentView);
            // allowEdit is read only here, so setAllowEdit changes only holders created after the
            // call, not ones already being reused.
            viewHolder.setListener(listener);
            ((ReminderToggleViewHolder) viewHolder).setExpanded(allowEdit);
        }
        return viewHolder;
    }

    public void bindItem(MessageViewHolder<ServiceInfo> holder, int position) {
        if (holder != null) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // header type
        if (position == 0 && hasHeader) {
            // The header uses the same -153 type, so it is drawn with the placeholder layout.
            return -153;
        }
        // Outside the header slot, the type chosen in the constructor applies to every row, except
        // that a placeholder keeps its own type among service rows. Only other values defer to the
        // base adapter.
        if (viewType == -152) {
            return items.get(position).getServiceId() == -153 ? -153 : -152;
        }
        if (viewType == -151) {
            return -151;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
