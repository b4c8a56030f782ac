/*
 * Shows department names as a single-choice list in a RecyclerView and reports which row was
 * tapped. Each bind tags the name view with its row position and attaches one shared click
 * listener. That listener moves selectedPosition, redraws the old and new rows, then passes the
 * position to the optional OnItemClickListener. setDepartments and selectDepartment change the
 * list or the selection from outside, and bindViewHolder draws the selected row dark and bold and
 * every other row grey.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.subscribe.R;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DepartmentViewAdapter extends RecyclerView.Adapter {
    /**
     * The second constructor keeps the caller's list object itself, so later setDepartments calls
     * clear and refill that same list.
     */
    private List<String> departments = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is drawn as selected before any tap or selectDepartment call.
     */
    private int selectedPosition;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position set in bindViewHolder, so the row reports the index it
            // had when it was last bound.
            int position = (int) v.getTag();
            int prevPosition = selectedPosition;
            selectedPosition = position;
            // Both rows are redrawn so the old row loses its highlight and the new one gains it;
            // tapping the row that is already selected just redraws it twice.
            notifyItemChanged(prevPosition);
            notifyItemChanged(selectedPosition);

            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, null, position);
            }
        }
    };

    public DepartmentViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public DepartmentViewAdapter(Context context, List<String> departments) {
        this.inflater = LayoutInflater.from(context);
        this.departments = departments;
    }

    public void setDepartments(List<String> departments) {
        // Copying first keeps the data when the argument is the very list this adapter holds,
        // which clear would otherwise empty before addAll runs.
        List<String> source = new ArrayList<>(departments);
        this.departments.clear();
        this.departments.addAll(source);
        // Each new list starts with the first row selected, which also keeps the selection from
        // pointing past the end of a shorter list.
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DepartmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.depart_item, parent, false);
        return new DepartmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DepartmentViewHolder) holder, position);
    }

    public void bindViewHolder(DepartmentViewHolder viewHolder, final int position) {
        TextPaint tp = viewHolder.nameView.getPaint();
        viewHolder.nameView.setBackgroundResource(R.drawable.depart_item_bg);
        viewHolder.nameView.setText(departments.get(position));
        // Both branches set colour and bold, because a recycled holder still carries the style of
        // the row it showed before.
        if (selectedPosition == position) {
            viewHolder.nameView.setTextColor(0xFF333333);
            tp.setFakeBoldText(true);
        } else {
            viewHolder.nameView.setTextColor(0xFF999999);
            tp.setFakeBoldText(false);
        }
        viewHolder.nameView.setTag(position);
        viewHolder.nameView.setOnClickListener(clickListener);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((DepartmentViewHolder) holder);
    }

    public void recycleViewHolder(DepartmentViewHolder viewholder) {
        super.onViewRecycled(viewholder);
    }

    /**
     * 选择某个科室
     */
    public void selectDepartment(String depart) {
        // Scans in order and keeps the first match: for names A, B, B and depart B,
        // selectedPosition becomes 1. With no match, neither the selection nor the display
        // changes.
        for(int i = 0; i < departments.size(); i++) {
            if(StringUtil.equals(departments.get(i), depart)) {
                selectedPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public class DepartmentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public DepartmentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
