/*
 * Shows ServiceTip entries in a RecyclerView, choosing between a card layout and a combo layout
 * from the membershipMode flag at the moment each holder is created. Each new holder receives the
 * inherited listener field, and bindViewHolder hands it the tip at its position. Only card rows
 * react to taps, and only for tips that are not enabled.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.CardItemBinding;
import com.sellarel.subscribe.databinding.ServiceItemBinding3;
import com.sellarel.subscribe.model.ServiceTip;
import com.sellarel.subscribe.viewholder.DataBindingViewHolder;
import com.sellarel.widget.MessageViewHolder;

import java.util.List;

public class MembershipServiceAdapter extends BaseServiceAdapter {
    private Context context;
    private List<ServiceTip> services;
    private boolean membershipMode = true;

    public MembershipServiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        DataBindingViewHolder recyclerViewHolder;
        if (membershipMode) {
            // Inflating with a null root means the item layout's own layout_ attributes are not
            // resolved against the RecyclerView, unlike inflating with the parent and false.
            recyclerViewHolder = new MembershipViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_membership_service_item, null));
        } else {
            recyclerViewHolder = new ComboServiceViewHolder(LayoutInflater.from(context).inflate(R.layout.combo_service_item, null));
        }
        // The listener is handed over only when a holder is created, not on each bind.
        recyclerViewHolder.setListener(listener);
        return recyclerViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvViewHolder, int position) {
        // The cast holds because inflateViewHolder returns its DataBindingViewHolder subclasses
        // typed as MessageViewHolder.
        this.bindViewHolder((MessageViewHolder) rvViewHolder, position);
    }

    public void bindViewHolder(MessageViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            viewHolder.bind(this.services.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty services list gives zero rows, so bindViewHolder is not asked for any
        // item.
        if (services == null || services.size() == 0) {
            return 0;
        } else {
            return services.size();
        }
    }

    protected class MembershipViewHolder extends DataBindingViewHolder<ServiceTip, CardItemBinding> {
        public MembershipViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final ServiceTip serviceTip) {
            if (serviceTip == null) {
                return;
            }
            getBinding().setItem(serviceTip);
            // Enabled tips get no click handler here. Only disabled tips report a click when
            // tapped.
            if (serviceTip.isEnabled()) {
                // Clearing the listener matters because the holder may be recycled from a disabled
                // tip, whose click handler would otherwise still fire.
                getBinding().getRoot().setOnClickListener(null);
                return;
            }

            // A new listener is made on each bind and captures the final serviceTip, so a click
            // reports the tip this row currently shows.
            getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MembershipViewHolder.this.listener != null) {
                        MembershipViewHolder.this.listener.onItemClick(serviceTip);
                    }
                }
            });
        }
    }

    protected class ComboServiceViewHolder extends DataBindingViewHolder<ServiceTip, ServiceItemBinding3> {
        public ComboServiceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ServiceTip serviceTip) {
            if (serviceTip == null) {
                return;
            }
            // Combo rows only bind data and set up no click handling.
            getBinding().setItem(serviceTip);
        }
    }

}
