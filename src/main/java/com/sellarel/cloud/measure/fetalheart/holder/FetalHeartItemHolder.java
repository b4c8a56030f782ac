/*
 * Fills a summary card for one fetal heart measurement: measure time, duration, a fixed type
 * label, average rate with its unit, and a heart icon. View references are looked up in init and
 * filled in fillFromItem. fillFromItem also sets a click listener that opens the fetal heart
 * module's detail screen for the record's measureUID. The context given to the constructor
 * supplies the unit and duration strings.
 */
package com.sellarel.cloud.measure.fetalheart.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.profile.R;

public class FetalHeartItemHolder extends BaseViewHolder {

    public TextView valueText, measureTimeText, measureTypeText, hintText, unitText, continueTimeText;
    private ImageView resultIcon;
    private TextView movementTitleText;
    private View itemView;
    private Context context;

    public FetalHeartItemHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
    }

    @Override
    public void init(View view) {
        valueText = (TextView) view.findViewById(R.id.tv_value);
        measureTimeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_time);
        measureTypeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_type);
        hintText = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_hint);
        movementTitleText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_movement_title);
        unitText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
        continueTimeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_continue_time);
        resultIcon = (ImageView) view.findViewById(com.sellarel.mcloud.rafy.R.id.iv_result_icon);
    }

    @Override
    public void fillFromItem(final Object item) {
        final FetalHeart heart = (FetalHeart) item;

        // Logs the rate range at debug level under fhr_debug on each bind.
        Log.d("fhr_debug", "rate:["+heart.getRateMin()+","+heart.getRateMax()+"]");

        measureTimeText.setText(DateUtils.formatDateTime(heart.getMeasureTime()));

        continueTimeText.setText(formatDuration(heart));
        measureTypeText.setText("胎心");
        movementTitleText.setVisibility(View.GONE);
        hintText.setText(com.sellarel.mcloud.rafy.R.string.average_fetal_heart_rate);
        unitText.setText(" " + context.getString(com.sellarel.mcloud.rafy.R.string.heart_rate_unit));
        resultIcon.setImageResource(com.sellarel.mcloud.rafy.R.drawable.ic_fhr_heart);
        valueText.setText(heart.getAvgFetalDisplay(context));

        // The listener is replaced on each bind, so a recycled view opens the record it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FH)
                        .toSingleDetail(context, heart.getMeasureUID(), false);
            }
        });
    }

    @Deprecated
    private String formatDuration(FetalHeart heart) {
        if (heart != null && heart.getMeasureDuration() != null) {

            int second = heart.getMeasureDuration() % 60;
            int h = heart.getMeasureDuration() / 3600;
            int m = (heart.getMeasureDuration() % 3600) / 60;

            String time = "";
            if (h != 0) {
                time += h + context.getResources().getString(com.sellarel.mcloud.rafy.R.string.hour);
            }
            if (m != 0) {
                time += (m < 10 ? ("0" + m) : m) + context.getResources().getString(com.sellarel.mcloud.rafy.R.string.min);
            }
            time += (second < 10 ? ("0" + second) : second) + context.getResources().getString(com.sellarel.mcloud.rafy.R.string.Second);
            return time;
        }
        return "--";
    }

}
