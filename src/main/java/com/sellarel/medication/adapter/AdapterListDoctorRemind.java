/*
 * Shows an array of reminder strings in a RecyclerView, one row per string, each drawn through a
 * SearchHintViewHolder with the doctor-remind item layout; as an Observer it redraws all rows
 * whenever an observable it is registered with notifies.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.medication.R;
import com.sellarel.medication.adapter.search.SearchHintViewHolder;

import java.util.Observable;
import java.util.Observer;

public class AdapterListDoctorRemind extends RecyclerView.Adapter implements Observer {

    private Context context;
    private String[] reminderTexts;

    public AdapterListDoctorRemind(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SearchHintViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SearchHintViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SearchHintViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_doctor_remind_item, null));
    }

    public void bindItemViewHolder(SearchHintViewHolder holder, int position) {
        holder.setDesc( reminderTexts[position]);
    }

    @Override
    public int getItemCount() {
        // Zero rows while reminderTexts is null, so no bind call indexes a missing array.
        return reminderTexts == null ? 0 :reminderTexts.length;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable and its argument are ignored; any notification redraws every row.
        this.notifyDataSetChanged();
    }
}
