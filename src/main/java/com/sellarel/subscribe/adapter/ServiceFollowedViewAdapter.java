/*
 * Shows followed services as rows with an avatar, a title, the hospital and department, ask and
 * schedule buttons, and two badges. Three shared click handlers serve the ask button, the schedule
 * button and the whole row. Binding tags each of those views with its row position, so a handler
 * reads that position back and passes it to the matching listener if one is set. Callers can turn
 * the reported position into its ServiceInfo with getService. setServices copies a new list into
 * the adapter's own list and redraws every row.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceFollowedViewAdapter extends RecyclerView.Adapter {
    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is not null once
     * the adapter exists.
     */
    private List<ServiceInfo> services;
    private LayoutInflater inflater;
    private OnItemClickListener askListener;
    private OnItemClickListener scheduleListener;
    private OnItemClickListener itemListener;
    private Context context;

    private View.OnClickListener askClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds a boxed Integer that is unboxed here; its value is the row index from
            // the most recent bind of this view.
            int position = (int) v.getTag();
            if (askListener != null) {
                askListener.onItemClick(v, null, position);
            }
        }
    };

    private View.OnClickListener scheduleClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (scheduleListener != null) {
                scheduleListener.onItemClick(v, null, position);
            }
        }
    };

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (itemListener != null) {
                itemListener.onItemClick(v, null, position);
            }
        }
    };

    public ServiceFollowedViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        services = new ArrayList<>();
        this.context = context;
    }

    public void setServices(List<ServiceInfo> services) {
        this.services.clear();
        // A null argument makes addAll throw a NullPointerException after clear has already run,
        // which leaves the list empty.
        this.services.addAll(services);
        notifyDataSetChanged();
    }

    public ServiceInfo getService(int position) {
        // A position reported by one of the click listeners indexes straight into this list and
        // stays valid until the next setServices call.
        return services.get(position);
    }

    // 点击提问按钮事件
    public void setAskListener(OnItemClickListener listener) {
        askListener = listener;
    }

    // 点击时间表按钮事件
    public void setScheduleListener(OnItemClickListener listener) {
        scheduleListener = listener;
    }

    // 点击列表事件
    public void setItemListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ServiceFollowedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.service_ask_item, parent, false);
        return new ServiceFollowedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ServiceFollowedViewHolder) holder, position);
    }

    public void bindViewHolder(ServiceFollowedViewHolder viewHolder, int position) {
        ServiceInfo info = services.get(position);

        ImageLoader.displayImage(info.getAvatar(), viewHolder.serviceIcon);
        viewHolder.nameView.setText(info.getTitle());
        viewHolder.expertView.setText(info.getHospital() + " " + info.getDepartment());

        // The tags and handlers are reset on every bind because a recycled holder still carries
        // the position of the row it showed before.
        viewHolder.askView.setTag(position);
        viewHolder.askView.setOnClickListener(askClickHandler);

        viewHolder.scheduleView.setTag(position);
        viewHolder.scheduleView.setOnClickListener(scheduleClickHandler);

        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this.itemClickHandler);

        // INVISIBLE, not GONE, keeps each badge's space, so rows line up the same way whether or
        // not a badge shows.
        viewHolder.oftenView.setVisibility(info.isCommon() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.hotIcon.setVisibility(info.isDigest() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ServiceFollowedViewHolder) holder);
    }

    public void recycleViewHolder(ServiceFollowedViewHolder viewholder) {
        super.onViewRecycled(viewholder);
    }

    /**
     * Views are looked up once per holder from the service_ask_item layout inflated in
     * inflateViewHolder, and are reused on every later bind.
     */
    public class ServiceFollowedViewHolder extends RecyclerView.ViewHolder {
        public ImageView serviceIcon;
        public TextView nameView;
        public TextView expertView;
        public TextView scheduleView;
        public TextView askView;
        public ImageView hotIcon;
        public TextView oftenView;

        public ServiceFollowedViewHolder(View itemView) {
            super(itemView);
            hotIcon = (ImageView) itemView.findViewById(R.id.iv_ask_hot);
            serviceIcon = (ImageView) itemView.findViewById(R.id.service_icon);
            nameView = (TextView) itemView.findViewById(R.id.service_name);
            expertView = (TextView) itemView.findViewById(R.id.service_expert);
            scheduleView = (TextView) itemView.findViewById(R.id.service_schedual);
            askView = (TextView) itemView.findViewById(R.id.ask);
            oftenView = (TextView) itemView.findViewById(R.id.often);
        }
    }
}
