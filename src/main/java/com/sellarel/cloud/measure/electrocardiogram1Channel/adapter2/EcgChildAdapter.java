/*
 * Shows a flat list of TypeAndTime entries as rows, with the type name on the left and the
 * formatted time on the right, and serves as the nested list inside each expandable group row. The
 * RecyclerView callbacks delegate to createChildViewHolder and bindChildViewHolder, which inflate
 * item_event_child and fill it. The adapter's click listener is attached to each row root when its
 * holder is created. Each row carries its TypeAndTime as the view tag, so that listener can tell
 * which entry was tapped.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter.TypeAndTime;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * 心电事件的二级数据适配器，用于展示心电事件列表中的二级视图。
 */
public class EcgChildAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference from the constructor; its size drives getItemCount and get(position)
     * drives binding.
     */
    private List<TypeAndTime> items;

    private View.OnClickListener clickListener;

    /**
     * 绑定二级视图数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindChildViewHolder((BaseViewHolder) vh, position);
    }

    /**
     * 创建二级视图holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    public EcgChildAdapter(Context context, List<TypeAndTime> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Must be set before holders are created, because each ChildViewHolder copies the current
     * value into its row at construction; rows built earlier keep the earlier (possibly null)
     * listener.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public BaseViewHolder createChildViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.item_event_child, viewGroup, false);

        return new ChildViewHolder(context, itemView);
    }

    public void bindChildViewHolder(BaseViewHolder holder, int position) {
        ChildViewHolder childVH = (ChildViewHolder) holder;
        // The cast relies on every holder coming from createChildViewHolder.
        childVH.bind(this.items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // All children share a single view type
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    // The View Holder instance for this specific layout
    public class ChildViewHolder extends BaseViewHolder {

        private Context context;

        private View seperator;
        private TextView leftText;
        private TextView rightText;

        private View rootView;

        public ChildViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.rootView = itemView;
            // Reads clickListener from the enclosing adapter at this moment, not at click time.
            this.rootView.setOnClickListener(clickListener);
        }

        public void bind(TypeAndTime typeAndTime, int position) {
            // The tag is reset on every bind so a recycled row's listener sees the entry now
            // shown, not the one the row was first created for.
            rootView.setTag(typeAndTime);
            seperator = rootView.findViewById(R.id.seperater);
            leftText = (TextView) rootView.findViewById(R.id.child_left_text);
            rightText = (TextView) rootView.findViewById(R.id.child_right_text);

            leftText.setText(typeAndTime.getTypeName());
            rightText.setText(TimeFormat.formatTime(typeAndTime.getTimeMillis()));

            // Both branches are needed because rows are recycled; for three entries, position 0
            // hides the separator and positions 1 and 2 show it.
            if (position == 0) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }

        }
    }

}
