/*
 * Shows one TemperatureListItem per RecyclerView row and lets the user delete it with a
 * long-press. bind stores the item and its position and fills the date, time and temperature
 * views. A long-press opens a confirmation dialog, and confirming posts message 1000 to the
 * construction-time Handler with the stored position in arg1. The removal itself is left to
 * whoever owns that Handler.
 */
package com.sellarel.cloud.measure.basebodytemperature.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.rafy.R;

/**
 * 体温计列表条目处理器
 */
public class TemperatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private TemperatureListItem item;
    /**
     * The position from the last bind call; the delete message carries this value, so it goes
     * stale if the row moves without bind being called again.
     */
    private int                 position;

    /**
     * Receives the delete request, and the confirm button dereferences it, so it must not be null.
     */
    private Handler             handler;

    private TextView            dateView;
    private TextView            timeView;
    private TextView            temperatureView;

    public TemperatureViewHolder(View itemView, Handler handler) {
        super(itemView);
        this.handler = handler;
        dateView = (TextView) itemView.findViewById(R.id.tv_libtl_item_date);
        timeView = (TextView) itemView.findViewById(R.id.tv_libtl_item_time);
        temperatureView = (TextView) itemView.findViewById(R.id.tv_libtl_item_temperature);

        // Only the long-click listener is registered here; onClick is not attached to the view.
        itemView.setOnLongClickListener(this);
    }

    /**
     * 业务绑定方法
     * 
     * @param item
     *            体温历史数据
     * @param position
     *            所在的position
     */
    public void bind(TemperatureListItem item, int position) {
        this.position = position;
        this.item = item;
        dateView.setText(item.getDate());
        timeView.setText(item.getTime());
        // The float is first turned into text with String.valueOf, so the formatter receives text
        // such as "36.5".
        temperatureView.setText(DateUtils.formatDecimal(String.valueOf(item.getTemperature()), false, 4));
    }

    @Override
    public boolean onLongClick(View v) {
        showDeleteDialog();
        // Returning true consumes the long-press.
        return true;
    }

    private void showDeleteDialog() {
        Context context = itemView.getContext();
        // The dialog can be cancelled, and cancelling or pressing the negative button sends no
        // message.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.history_list_delete_title)).setMessage(context.getString(R.string.history_list_delete_content)).setCancelable(true).setPositiveButton(context.getString(R.string.action_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 通知列表删除当前位置的条目
                Message obtainMessage = handler.obtainMessage(1000);
                // The receiver must match what value 1000 and read the row position from arg1.
                obtainMessage.arg1 = position;
                handler.sendMessage(obtainMessage);
            }
        }).setNegativeButton(context.getString(com.sellarel.mchat.R.string.action_cancel), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
    }
}
