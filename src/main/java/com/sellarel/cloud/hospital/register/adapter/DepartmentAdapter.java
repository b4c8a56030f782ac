/*
 * Shows department names as a single-choice list. The selected row is drawn dark and fake-bold and
 * the others grey; the selection starts at 0 and setDepartments resets it there. Every row shares
 * one click listener that reads the row position from the view tag, moves the selection, redraws
 * only the old and new rows and then notifies the registered listener.
 */
package com.sellarel.cloud.hospital.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisDepartmentList;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：科室列表适配器
 */
public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentHolder> {

    private List<HisDepartmentList.Department> departments = new ArrayList<>();
    private LayoutInflater inflater;
    private int selectedPosition;
    private OnItemClickListener selectionListener;

    public DepartmentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public DepartmentAdapter(Context context, List<HisDepartmentList.Department> departments) {
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so a later setDepartments clears and refills that same
        // list.
        this.departments = departments;
    }

    /**
     * Copies into the held list and resets the selection to the first item. The list the adapter
     * already holds may be passed too, as it is copied before clear runs.
     */
    public void setDepartments(List<HisDepartmentList.Department> departments){
        List<HisDepartmentList.Department> source = new ArrayList<>(departments);
        this.departments.clear();
        this.departments.addAll(source);
        // Reset even when the new list is empty, in which case no row shows it.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemClickListener itemListener) {
        selectionListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override
    public DepartmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.depart_item, parent, false);
        return new DepartmentHolder(view);
    }

    @Override
    public void onBindViewHolder(DepartmentHolder holder, int position) {
        // Colour and fake-bold are set in both branches because holders are reused and would
        // otherwise keep the previous row's style.
        TextPaint paint = holder.nameView.getPaint();
        holder.nameView.setBackgroundResource(R.drawable.depart_item_bg);
        holder.nameView.setText(departments.get(position).name);
        if (selectedPosition == position){
            holder.nameView.setTextColor(0xff333333);
            paint.setFakeBoldText(true);
        }else {
            holder.nameView.setTextColor(0xff999999);
            paint.setFakeBoldText(false);
        }
        // The tag records the position as of this bind, and the shared listener reads it back.
        holder.nameView.setTag(position);
        holder.nameView.setOnClickListener(itemClickListener);
    }

    @Override
    public void onViewRecycled(DepartmentHolder holder) {
        super.onViewRecycled(holder);
    }

    public class DepartmentHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public DepartmentHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            int previous = selectedPosition;
            selectedPosition = position;
            // Both rows are redrawn so the old one loses its highlight; tapping the row that is
            // already selected just redraws it twice.
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
            if(selectionListener != null){
                // Called after the local update, with the tapped view and its position.
                selectionListener.onItemClick(view, null, position);
            }
        }
    };
}
