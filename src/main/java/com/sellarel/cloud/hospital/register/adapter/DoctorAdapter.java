/*
 * Shows a list of doctors in a RecyclerView, one service_item row per doctor, with name and title,
 * introduction, specialty text, portrait and an availability label. setDoctors copies the given
 * list into the adapter's own list and refreshes every row, and bindServiceViewHolder then reads
 * each row by position. Each bound row stores its position as a view tag, so the shared click
 * handlers can recover it and pass it to the registered OnItemClickListener. A click is ignored
 * when no listener has been set.
 */
package com.sellarel.cloud.hospital.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisDoctorList;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示可挂号医生的Adapter
 *
 */
public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.ServiceViewHolder> {

    /**
     * Owned list, created empty in the constructor and refilled in place by setDoctors, so
     * getItemCount is 0 until doctors are set.
     */
    private List<HisDoctorList.Doctor> doctors;
    private LayoutInflater inflater;
    private Context context;

    private OnItemClickListener followListener;

    private OnItemClickListener itemListener;


    /**
     * One handler shared by all rows: it reads the position from the tag that
     * bindServiceViewHolder puts on the follow label, and forwards it with a null second argument.
     */
    private View.OnClickListener followClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (followListener != null) {
                followListener.onItemClick(v, null, position);
            }
        }
    };

    /**
     * One handler for every row; the position comes from the itemView tag set at bind time rather
     * than from a per-row closure.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (itemListener != null) {
                itemListener.onItemClick(v, null, position);
            }
        }
    };

    @Override
    public void onBindViewHolder(ServiceViewHolder viewHolder, int position) {
        bindServiceViewHolder(viewHolder, position);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        return createServiceViewHolder(parent, position);
    }

    @Override
    public void onViewRecycled(ServiceViewHolder viewHolder) {
        releaseServiceViewHolder(viewHolder);
    }

    public DoctorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        doctors = new ArrayList<HisDoctorList.Doctor>();
        this.context = context;
    }

    /**
     * Copies into the existing list instead of keeping the caller's reference, so later changes to
     * the argument do not affect the adapter; a null argument makes addAll throw.
     */
    public void setDoctors(List<HisDoctorList.Doctor> doctors) {
        DoctorAdapter.this.doctors.clear();
        DoctorAdapter.this.doctors.addAll(doctors);
        notifyDataSetChanged();
    }

    public void setItemListener(OnItemClickListener listener){
        itemListener=listener;
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    public ServiceViewHolder createServiceViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.service_item, parent, false);
        return new ServiceViewHolder(view);
    }

    public void bindServiceViewHolder(ServiceViewHolder viewHolder, int position) {

        // Tags and texts are rewritten on every bind because a holder is reused for different
        // positions.
        HisDoctorList.Doctor doctor = doctors.get(position);

        // Name and title are joined with no separator between them.
        viewHolder.nameView.setText(doctor.name + doctor.title);
        viewHolder.keywordView.setText(doctor.introduction);
        viewHolder.expertView.setText(doctor.goodAt);
        viewHolder.followView.setTag(position);
        // A doctor with totalResNo above 0 gets the enabled available label; 0 or a negative count
        // gets the disabled unavailable label.
        if (doctor.totalResNo > 0) {
            viewHolder.followView.setText("有号");
            viewHolder.followView.setEnabled(true);
        } else {
            viewHolder.followView.setText("无号");
            viewHolder.followView.setEnabled(false);
            viewHolder.followView.setClickable(false);
        }
        // Clearing the drawable when there is no portrait keeps a recycled holder from showing the
        // previous doctor's image.
        if (!StringUtil.isEmpty(doctor.portrait)) {
            ImageLoader.displayImage(doctor.portrait, viewHolder.iconView);
        } else {
            viewHolder.iconView.setImageDrawable(null);
        }
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(itemClickHandler);

        viewHolder.hotView.setVisibility(View.INVISIBLE);

    }

    /**
     * Delegates to the base implementation, so recycling adds no cleanup of its own.
     */
    public void releaseServiceViewHolder(ServiceViewHolder view) {
        super.onViewRecycled(view);

    }

    /**
     * Looks up the row's views once at creation, so binding only sets values.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public ImageView hotView;
        public TextView nameView;
        public TextView keywordView;
        public TextView expertView;
        public TextView followView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.service_icon);
            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);
            nameView = (TextView) itemView.findViewById(R.id.service_name);
            keywordView = (TextView) itemView.findViewById(R.id.service_keyword);
            expertView = (TextView) itemView.findViewById(R.id.service_expert);
            followView = (TextView) itemView.findViewById(R.id.follow);
        }

    }
}
