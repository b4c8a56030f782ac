/*
 * Displays a list of Bill records in a RecyclerView, one row per bill showing its type, amount,
 * description and date. setBills swaps in a new list and triggers a full redraw. getItemCount,
 * onCreateViewHolder and onBindViewHolder all read from that same field. Each row is inflated from
 * one item layout and filled by RecordViewHolder.bind.
 */
package com.sellarel.cloud.recharge.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.Bill;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter
{

    /**
     * Held by reference, not copied. Null means no data and gives zero rows.
     */
    private List<Bill> bills;

    protected class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView typeText;
        private TextView payText;
        private TextView groupText;
        private TextView dateText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_recharge_type);
            payText = (TextView) itemView.findViewById(R.id.tv_recharge_pay);
            groupText = (TextView) itemView.findViewById(R.id.tv_service_group);
            dateText = (TextView) itemView.findViewById(R.id.tv_pay_date);
        }

        public void bind(Object o) {
            // Null or non-Bill input leaves the four text fields as they were.
            if (o != null && o instanceof Bill) {
                Bill b = (Bill) o;
                typeText.setText(b.getType());
                payText.setText(b.getNum());
                groupText.setText(b.getDescription());
                dateText.setText(b.getDate());
            }

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        // The cast holds because onCreateViewHolder only ever creates RecordViewHolder instances.
        bindRecord((RecordViewHolder) v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);

    }

    public void setBills(List<Bill> bills) {
        this.bills = bills;
        // Full refresh: every visible row is rebound against the new list.
        this.notifyDataSetChanged();
    }

    public RecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_recharge_record_item, null);
        return new RecordViewHolder(view);

    }

    public void bindRecord(RecordViewHolder viewHolder, int position) {
        // Skips a null list or a position past the end (for example, position 3 with 3 bills). The
        // row is then left unbound.
        if (null == bills || position > bills.size() - 1)
            return;

        viewHolder.bind(bills.get(position));
    }

    @Override
    public int getItemCount() {
        if (null == bills)
            return 0;
        else
            return bills.size();
    }

}
