/*
 * RecyclerView adapter that shows payment options as radio rows and tracks a single
 * selectedPosition. applyBalance picks a preferred row through findPreferredIndex, writes the
 * formatted balance into the balance row's description and refreshes the list. findPreferredIndex
 * also decides whether the balance row is locked. Row clicks update the selection and re-bind
 * every row, and bindHolder then applies the lock state and checks only the selected row. Rows are
 * recognised by their display names.
 */
package com.sellarel.mcloud.paymethod.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellarel.mcloud.paymethod.model.PayItem;
import com.sellarel.mcloud.rafy.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 支付方式的适配器
 */

@Deprecated
public class PayWayAdapter extends RecyclerView.Adapter {

    /**
     * Used only to inflate the row layout.
     */
    private Context context;
    private List<PayItem> items;


    protected class PayWayViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout payWayLayout;   //支付项背景
        private RadioButton radioButton;     //支付项选择
        private TextView payWayName;         //支付项名称

        private ImageView payIcon;              //支付方式图标
        private TextView balanceText;           //余额
        private View insufficientView;

        public PayWayViewHolder(View itemView, final Context context) {
            super(itemView);
            payWayLayout = (LinearLayout) itemView.findViewById(R.id.ll_payway);
            radioButton = (RadioButton) itemView.findViewById(R.id.cb_payway);

            // A drawable of colour 0 is fully transparent, which hides the radio button's default
            // check indicator.
            radioButton.setButtonDrawable(new ColorDrawable(0));
            payWayName = (TextView) itemView.findViewById(R.id.tv_payway);
            payIcon = (ImageView) itemView.findViewById(R.id.iv_pay);
            balanceText = (TextView) itemView.findViewById(R.id.tv_balance);
            insufficientView = (View) itemView.findViewById(R.id.v_insufficient);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the previous selection so it can be restored if the click is rejected.
                    int tem = selectedPosition;
                    // NO_POSITION means the holder is no longer tied to a data position, so the
                    // click is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition = getAdapterPosition();
                    // the balance item cannot be selected while locked
                    if (items.get(selectedPosition).getName().equals("示例医院余额") && balanceLocked) {
                        // Clicking the balance row while locked leaves the selection where it was.
                        selectedPosition = tem;
                    }
                    // Every row is re-bound so the old row's radio clears and the new one checks.
                    notifyItemRangeChanged(0, items.size());
                }
            });

        }

        public void bind(Object object) {
            if (object == null)
                return;
            PayItem item = (PayItem) object;
            payWayName.setText(item.getName());
            payIcon.setImageDrawable(item.getIcon());
            balanceText.setText(item.getDescription());
        }
    }

    /**
     * The minimum balance at which findPreferredIndex prefers the balance row; it comes from the
     * constructor.
     */
    private Float balanceThreshold;
    /**
     * Set only by findPreferredIndex and read during binding and clicks.
     */
    private Boolean balanceLocked = false;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public PayWayAdapter(Context context, List<PayItem> items, float balance) {
        this.context = context;
        this.balanceThreshold = balance;
        this.items = items;
    }

    /**
     * The selection must be a valid index; at -1, list.get throws IndexOutOfBoundsException.
     */
    public PayItem getSelectedItem() {
        return items.get(selectedPosition);
    }

    public PayWayViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_recharge_datail_item, parent, false);
        return new PayWayViewHolder(view, context);
    }


    public void bindHolder(PayWayViewHolder holder, int position) {
        // Holders are recycled, so enabled state is reset first; otherwise a row reused from the
        // locked balance row would stay disabled.
        holder.itemView.setClickable(true);
        holder.itemView.setEnabled(true);
        holder.insufficientView.setEnabled(true);
        // While locked, the balance row is disabled and unchecked; other rows keep the item view
        // clickable but not the radio, so clicks go through the row listener.
        if (balanceLocked) {
            if (items.get(position).getName().equals("示例医院余额")) {
                holder.itemView.setClickable(false);
                holder.itemView.setEnabled(false);
                holder.insufficientView.setEnabled(false);
                holder.radioButton.setChecked(false);
                holder.radioButton.setClickable(false);
            } else {
                holder.itemView.setClickable(true);
                holder.itemView.setEnabled(true);
                holder.insufficientView.setEnabled(true);
                holder.radioButton.setClickable(false);
            }
        }
        // This runs after the lock branch, so it sets the final checked state for every row.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        bindHolder((PayWayViewHolder) holder_, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Resets the lock, then returns the first row in list order that qualifies. With threshold 50
     * and rows [balance, 支付宝], a balance of 80 returns 0 unlocked, while 20 skips the balance row
     * and returns 1 with the lock on. If no row qualifies, it returns -1.
     */
    public int findPreferredIndex(double balance) {
        balanceLocked = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals("示例医院余额") && balance >= balanceThreshold) {
                return i;
            } else if (items.get(i).getName().equals("支付宝")) {
                balanceLocked = true;
                return i;
            }
        }
        return -1;
    }

    @Deprecated
    public void applyBalance(double balance) {
        selectedPosition = findPreferredIndex(balance);
        for (int i = 0; i < (items == null ? 0 : items.size()); i++) {
            PayItem p = items.get(i);
            if (p.getName() != null && p.getName().equals("示例医院余额")) {
                // Two fixed fraction digits with half-up rounding: 3 becomes "3.00" and 7.125
                // becomes "7.13".
                DecimalFormat df = new DecimalFormat();
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                df.setRoundingMode(RoundingMode.HALF_UP);

                p.setDescription(df.format(balance));
            }

        }

        // A full refresh, since both the selection and a description may have changed.
        notifyDataSetChanged();


    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows.
        if (items == null || items.size() == 0)
            return 0;
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }
}
