package com.sellarel.cloud.home.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.cloud.home.history.BaseViewHolder;
import com.sellarel.cloud.home.history.DateHeaderViewHolder;
import com.sellarel.cloud.home.history.FetalMonitorViewHolder;
import com.sellarel.cloud.hospital.bean.RecordCommentStatusList;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Works like HomeRecyclerAdapter but reads from a UseLogList and only knows the fetal monitor
 * type (18); every other type renders as a date header.
 */
public class HomeCommentAdapter extends RecyclerView.Adapter implements Observer {
    private UseLogList useLogs;
    private View.OnClickListener itemClickListener;
    private RecordCommentStatusList commentStatus;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder<UseLog>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setUseLogs(UseLogList useLogList) {
        this.useLogs = useLogList;
        notifyDataSetChanged();
    }

    public void setCommentStatus(RecordCommentStatusList commentStatus) {
        // Only stores the value; no redraw is triggered here.
        this.commentStatus = commentStatus;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        // Affects only holders created after this call, because createHolder copies the listener
        // into each new holder.
        this.itemClickListener = itemClickListener;
    }

    public BaseViewHolder<UseLog> createHolder(ViewGroup parent, int viewType) {
        // 根据useLog的类型创建有不同类型的Holder，同时添加点击事件
        BaseViewHolder<UseLog> holder = null;
        switch (viewType) {
            case UseLog.TYPE_RECORD_FHM:
                // 胎监仪
                View fetal_monitor = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong,
                        null);
                holder = new FetalMonitorViewHolder(fetal_monitor);
                break;
            case UseLog.TYPE_HEADER:
                // 分隔区
            default:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_header,
                        null);
                holder = new DateHeaderViewHolder(headerView);
                break;
        }

        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    public void bindHolder(BaseViewHolder<UseLog> holder, int position) {
        if (holder != null)
            holder.bind(useLogs.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return useLogs.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return useLogs.size();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Off-main-thread notifications are ignored, so the list stays as it was until a
        // main-thread update arrives.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        notifyDataSetChanged();
    }

}
