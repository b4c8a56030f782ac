/*
 * Lists favorited information entries with cover, favorite date, title and service name. Tapping a
 * row opens the detail screen for that entry's information id. Tapping the service name opens that
 * service's intro for the current account, but only when the service id is positive. setItems
 * replaces the list and refreshes, and an empty list is used until then.
 */
package com.sellarel.cloud.information.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.information.activity.InformationDetailActivity;
import com.sellarel.cloud.information.bean.FavoriteInfo;
import com.sellarel.mcloud.kidney.databinding.ItemInformationListBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.ServiceIntroActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InformationListAdapter extends RecyclerView.Adapter {
    /**
     * Shows only the year, month and day of the favorite time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private List<FavoriteInfo> items = new ArrayList<>();

    public void setItems(List<FavoriteInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InformationHolder) holder, position);
    }

    public InformationHolder createItemHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_list, parent, false);
        return new InformationHolder(inflate);
    }

    public void bindItem(final InformationHolder holder, int position) {
        final FavoriteInfo favorite = items.get(position);
        ImageLoader.displayImage(favorite.getCover(), holder.binding.ivCover);
        // Set on every bind, so each row ends with the same visibility whatever the layout
        // defaults or a recycled holder's earlier state.
        holder.binding.extraInfo.setVisibility(View.GONE);
        holder.binding.extraBadge.setVisibility(View.GONE);
        holder.binding.tvTime.setVisibility(View.VISIBLE);
        if (favorite.getFavoriteTime() != null) {
            // favoriteTime is treated as seconds; a null time leaves the field empty.
            holder.binding.tvTime.setText(dateFormat.format(new Date(favorite.getFavoriteTime() * 1000)));
        } else {
            holder.binding.tvTime.setText("");
        }
        holder.binding.tvTitle.setText(favorite.getTitle());
        // A null or empty service name is shown as an empty string.
        holder.binding.tvServiceName.setText(TextUtils.isEmpty(favorite.getServiceName()) ? "" : favorite.getServiceName());

        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so the entry matches the row's current position; NO_POSITION
                // clicks are ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                InformationDetailActivity.start(v.getContext(), items.get(pos).getInformationId());
            }
        });

        holder.binding.tvServiceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                final int serviceId = items.get(pos).getServiceId();
                // A zero or negative service id means there is no service to open, so the tap does
                // nothing.
                if (serviceId > 0) {
                    // Passes the account currently held by the AccountProxy singleton along with
                    // the service id.
                    ServiceIntroActivity.start(view.getContext(), AccountProxy.getInstance().getCurrentAccount(), serviceId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class InformationHolder extends RecyclerView.ViewHolder {
        ItemInformationListBinding binding;

        public InformationHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
