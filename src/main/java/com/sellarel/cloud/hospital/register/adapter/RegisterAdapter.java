/*
 * Lists the user's appointment records, one item_appointment row each, with lines for patient,
 * doctor, department address and time, and reports the tapped row's record to an
 * AppointmentClickListener. setRecords keeps the caller's list by reference and caches its size in
 * itemCount, so later additions to that list are not counted until setRecords is called again. A
 * null list is allowed and shows zero rows.
 */
package com.sellarel.cloud.hospital.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisMyRegisterList;

import java.util.List;

/**
 * 展示预约信息
 *
 */
public class RegisterAdapter extends RecyclerView.Adapter {

    private List<HisMyRegisterList.MyRegisterInfo> records;
    /**
     * Cached size of records; it stays 0 when records is null, so getItemCount never touches a
     * null list.
     */
    private int itemCount;
    private Context context;

    private AppointmentClickListener listener;

    public interface AppointmentClickListener{
        void onAppointmentClick(HisMyRegisterList.MyRegisterInfo info);
    }

    public RegisterAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<HisMyRegisterList.MyRegisterInfo> records) {
        RegisterAdapter.this.records = records;
        itemCount = 0;
        if (records != null)
            itemCount = records.size();
        notifyDataSetChanged();
    }

    public void setAppointmentListener(AppointmentClickListener listener){
        RegisterAdapter.this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_appointment, parent, false);
        return new AppointmentViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates AppointmentViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AppointmentViewHolder) holder).bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class AppointmentViewHolder extends RecyclerView.ViewHolder {

        private TextView patientNameView;
        private TextView doctorNameView;
        private TextView addressView;
        private TextView timeView;

    /**
     * Record last bound to this holder; the click listener reads it at click time, so a reused row
     * reports its current record.
     */
    private HisMyRegisterList.MyRegisterInfo info;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            patientNameView = (TextView) itemView.findViewById(R.id.patient_name_info);
            doctorNameView = (TextView) itemView.findViewById(R.id.doctor_name_info);
            addressView = (TextView) itemView.findViewById(R.id.address_info);
            timeView = (TextView) itemView.findViewById(R.id.time_info);
        }

        public void bind(HisMyRegisterList.MyRegisterInfo info) {
            patientNameView.setText("就诊人：    " + info.patientName);
            // Needs RBASInfo to be non-null; the doctor's name and title are joined by a single
            // space.
            doctorNameView.setText("就诊医生：" + info.RBASInfo.doctorName + " " + info.RBASInfo.doctorTitle);
            addressView.setText("就诊地点：" + info.RBASInfo.getDeptAddress());
            // Date and session are separated by a space, while session and time are joined
            // directly.
            timeView.setText("就诊时间：" + info.RBASInfo.date + " " + info.RBASInfo.session + info.time);
            AppointmentViewHolder.this.info=info;

            // Each bind attaches a new listener that replaces the previous one; while no
            // AppointmentClickListener is set, a tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onAppointmentClick(AppointmentViewHolder.this.info);
                    }
                }
            });
            
        }
    }
}
