package com.sellarel.cloud.home.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.cloud.home.history.BaseViewHolder;
import com.sellarel.cloud.home.history.BloodOxygenViewHolder;
import com.sellarel.cloud.home.history.BloodOxygenLongViewHolder;
import com.sellarel.cloud.home.history.BloodPressureViewHolder;
import com.sellarel.cloud.home.history.BloodSugarViewHolder;
import com.sellarel.cloud.home.history.CheckListViewHolder;
import com.sellarel.cloud.home.history.DateHeaderViewHolder;
import com.sellarel.cloud.home.history.EarTemperatureViewHolder;
import com.sellarel.cloud.home.history.FetalHeartViewHolder;
import com.sellarel.cloud.home.history.FetalMonitorViewHolder;
import com.sellarel.cloud.home.history.FetalMovementViewHolder;
import com.sellarel.cloud.home.history.FullRecordViewHolder;
import com.sellarel.cloud.home.history.HemodialysisViewHolder;
import com.sellarel.cloud.home.history.PeritonealViewHolder;
import com.sellarel.cloud.home.history.RecordViewHolder;
import com.sellarel.cloud.home.history.UrinalysisHolder;
import com.sellarel.cloud.home.history.UrinaryProductionHolder;
import com.sellarel.cloud.home.history.WeightHolder;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a list of UseLog records, one row layout per record type, and observes the data source so
 * rows refresh when it notifies on the main thread.
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter implements Observer {
    private UseLogList useLogs;
    private View.OnClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns BaseViewHolder<UseLog> subclasses.
        bindHolder((BaseViewHolder<UseLog>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Replaces the whole list and redraws every row. Call this before the adapter is used, since
     * count, type and bind all read useLogs directly.
     */
    public void setUseLogs(UseLogList useLogList) {
        this.useLogs = useLogList;
        notifyDataSetChanged();
    }

    /**
     * viewType is the UseLog type returned by getItemViewType. Any type without its own case,
     * including the 4112 divider, gets a date header row, so holder is never null after the
     * switch.
     */
    public BaseViewHolder<UseLog> createHolder(ViewGroup parent, int viewType) {
        // 根据useLog的类型创建有不同类型的Holder，同时添加点击事件
        BaseViewHolder<UseLog> holder = null;
        switch (viewType) {

            case UseLog.TYPE_RECORD_BP:
                // 血压
                View bloodPressureview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bp,
                        null);
                holder = new BloodPressureViewHolder(bloodPressureview);
                break;

            case UseLog.TYPE_RECORD_OXY:
                // 血氧
                View oxyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxy, null);
                holder = new BloodOxygenViewHolder(oxyview);
                break;

            // Types 3, 4 and 14 share one layout and differ only in holder class. RecyclerView
            // pools holders by view type, so a holder is never reused across these types.
            case UseLog.TYPE_RECORD_ET:
                // 温度
                View tmperatureView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bs,
                        null);
                holder = new EarTemperatureViewHolder(tmperatureView);
                break;
            case UseLog.TYPE_RECORD_BS:
                // 血糖
                View bloodSugarView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bs,
                        null);
                holder = new BloodSugarViewHolder(bloodSugarView);
                break;
            case UseLog.TYPE_RECORD_WEIGHT:
                // 体重
                View weightview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_weight,
                        null);
                holder = new WeightHolder(weightview);
                break;
            case UseLog.TYPE_RECORD_OXYL:
                // 血氧长版
                View oxylongview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong,
                        null);
                holder = new BloodOxygenLongViewHolder(oxylongview);
                break;

            case UseLog.TYPE_RECORD_ECG:
                // R12 全民型
                holder = new FullRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_ecg, null));
                break;

            case UseLog.TYPE_RECORD_ULS:
                // 尿常规检查
                View urineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_urine, null);
                holder = new UrinalysisHolder(urineView);
                break;
            case UseLog.TYPE_RECORD_UP:
                // 尿量
                View urineProductionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bs,
                        null);
                holder = new UrinaryProductionHolder(urineProductionView);
                break;

            case UseLog.TYPE_RECORD_FM:
                // 胎动
                View fetal_movement = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong,
                        null);
                holder = new FetalMovementViewHolder(fetal_movement);
                break;

            case UseLog.TYPE_RECORD_FH:
                // 胎心
                View fetal_heart = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong,
                        null);
                holder = new FetalHeartViewHolder(fetal_heart);
                break;

            case UseLog.TYPE_RECORD_FHM:
                // 胎监仪
                View fetal_monitor = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong,
                        null);
                holder = new FetalMonitorViewHolder(fetal_monitor);
                break;

            case UseLog.TYPE_RECORD_DCG1:
                // dcg12
                View dcg12_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_dcg1, null);
                holder = new RecordViewHolder(dcg12_view);
                break;
            case UseLog.TYPE_RECORD_CHECK_LIST:
                //检验检查
                holder = new CheckListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_check_list, null));
                break;
            case UseLog.TYPE_RECORD_DF:
                // 腹膜透析
                View dfLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_df, parent, false);
                holder = new PeritonealViewHolder(dfLayout);
                break;
            case UseLog.TYPE_RECORD_HD:
                // 血液透析
                View xxtxLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_hdy, parent, false);
                holder = new HemodialysisViewHolder(xxtxLayout);
                break;
            case UseLog.TYPE_HEADER:
                // 分隔区
            default:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_header,
                        null);
                holder = new DateHeaderViewHolder(headerView);
                break;
        }

        // The listener is copied in at creation time; holders already created keep the one set
        // then.
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    public void bindHolder(BaseViewHolder<UseLog> holder, int position) {
        if (holder != null)
            holder.bind(useLogs.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The record type doubles as the view type, so a new record type needs a matching case in
        // createHolder or it renders as a date header.
        return useLogs.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return useLogs.size();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Notifications from background threads are dropped, not posted. The list refreshes only
        // when the observable notifies on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        notifyDataSetChanged();
    }

}
