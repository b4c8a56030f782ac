package com.sellarel.profile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.sellarel.profile.base.WorkshopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The workshops, each checked when followed; a tap goes to the click listener with the
 * workshop as the view's tag.
 */
public class WorkshopAdapter extends RecyclerView.Adapter<WorkshopAdapter.WorkshopHolder> {

    private final List<WorkshopItem> items = new ArrayList<>();

    private View.OnClickListener onItemClickListener;

    public void setData(List<WorkshopItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public boolean hasFollowed() {
        for (WorkshopItem item : items) {
            if (item.isFollowed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WorkshopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView view = new CheckedTextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new WorkshopHolder(view);
    }

    @Override
    public void onBindViewHolder(WorkshopHolder holder, int position) {
        WorkshopItem item = items.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(item.name);
        view.setChecked(item.isFollowed());
        view.setTag(item);
        view.setOnClickListener(onItemClickListener);
    }

    static class WorkshopHolder extends RecyclerView.ViewHolder {
        WorkshopHolder(View itemView) {
            super(itemView);
        }
    }
}
