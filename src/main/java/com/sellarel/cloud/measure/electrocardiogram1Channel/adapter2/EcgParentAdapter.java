/*
 * Shows a list of EcgEventGroup rows, each with a name, a count with the 次 suffix, a rotating
 * arrow and an embedded RecyclerView of its children driven by EcgChildAdapter. Every bind builds
 * a fresh child adapter and layout manager for the row and hands the adapter's click listener on
 * to it. It then sets visibility from the group's expanded flag. Tapping the row container flips
 * that flag on the EcgEventGroup itself, so the state persists across recycling and rebinding, and
 * it animates the arrow between 0 and 180 degrees.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.adapter2;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * 心电事件的一级adapter，用于展示心电事件的一级视图。
 */
public class EcgParentAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference; tapping a row mutates the expanded flag of the group objects in this
     * list.
     */
    private List<EcgEventGroup> items;

    private View.OnClickListener clickListener;

    /**
     * 绑定一级视图中的数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindParentViewHolder((BaseViewHolder) vh, position);
    }

    /**
     * 创建一级视图holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createParentViewHolder(parent, viewType);
    }

    public EcgParentAdapter(Context context, List<EcgEventGroup> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Read during bind and passed to each new child adapter, so rows bound before this call keep
     * the previous listener until they are rebound.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public BaseViewHolder createParentViewHolder(ViewGroup viewGroup, int i) {
        // The view type i is not used; every row inflates item_event_parent.
        View View = inflater.inflate(R.layout.item_event_parent, viewGroup, false);
        return new ParentViewHolder(context, View);
    }

    public void bindParentViewHolder(BaseViewHolder holder, int position) {
        ParentViewHolder parentVH = (ParentViewHolder) holder;
        parentVH.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Here you tell which type view instance can manage this data
    @Override
    public int getItemViewType(int position) {
        // Returns the group's own viewType, so rows with different values are recycled only among
        // themselves, even though they all share one layout.
        return items.get(position).getViewType();
    }

    // The View Holder instance for this specific layout
    public class ParentViewHolder extends BaseViewHolder {

        private Context context;

        private TextView leftText;
        private TextView rightText;
        private ImageView arrow;

        private RecyclerView childList;

        private View container;
        private View seperator;

        private View rootView;

        public ParentViewHolder(Context context, View rootview) {
            super(rootview);
            this.context = context;
            this.rootView = rootview;
        }

        public void bind(final EcgEventGroup eventGroup, int position) {
            container = rootView.findViewById(com.sellarel.mchat.R.id.container);
            leftText = (TextView) rootView.findViewById(R.id.parent_left_text);
            rightText = (TextView) rootView.findViewById(R.id.parent_right_text);
            arrow = (ImageView) rootView.findViewById(R.id.expend);
            seperator = rootView.findViewById(R.id.seperater);
            // 标记底部的分割线只在一级视图不展开时才显示
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
            arrow.setLayoutParams(arrowParams);

            leftText.setText(eventGroup.getTypeName());
            // For a count of 3 this shows "3次".
            rightText.setText(eventGroup.getCount() + "次");

            childList = (RecyclerView) rootView.findViewById(R.id.children);
            // The child adapter receives the group's own children list, not a copy, so later
            // changes to that list are what the child rows show.
            EcgChildAdapter adapter = new EcgChildAdapter(EcgParentAdapter.this.context, eventGroup.children);
            childList.setLayoutManager(new LinearLayoutManager(EcgParentAdapter.this.context));
            childList.setAdapter(adapter);
            // The child adapter reads this listener when it creates row holders, which happens
            // when the child list lays out rather than inside setAdapter.
            adapter.setOnItemClickListener(clickListener);

            // Each branch sets the arrow, the list and the separator, because the holder may be
            // recycled from a row that was in the other state.
            if (eventGroup.isExpanded()) {
                arrow.setRotation(180f);
                childList.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.GONE);
            } else {
                arrow.setRotation(0f);
                childList.setVisibility(View.GONE);
                seperator.setVisibility(View.VISIBLE);
            }

            // Captures this bind's eventGroup and views. The listener changes the views directly
            // instead of notifying the adapter, and it writes the new state into the group so that
            // a later rebind restores it.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventGroup.isExpanded()) {
                        // 关闭列表
                        childList.setVisibility(View.GONE);
                        seperator.setVisibility(View.VISIBLE);
                        eventGroup.setExpanded(false);
                        // Runs from the current angle to the new one; collapsing goes from 180 to
                        // 0 and expanding from 0 to 180.
                        animateArrow(180f, 0f);
                    } else {
                        // 展开列表
                        childList.setVisibility(View.VISIBLE);
                        seperator.setVisibility(View.GONE);
                        eventGroup.setExpanded(true);
                        animateArrow(0f, 180f);
                    }
                }
            });
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void animateArrow(final float startAngle, final float targetAngle) {
            // Below Honeycomb no animator is run, so a tap changes visibility only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator animator = ValueAnimator.ofFloat(startAngle, targetAngle);
                // 500 ms with deceleration, so the arrow slows as it nears its target angle.
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取动画运行当前的插值
                        float value = (Float) animation.getAnimatedValue();
                        arrow.setRotation(value);
                    }
                });
                animator.start();
            }
        }
    }

}
