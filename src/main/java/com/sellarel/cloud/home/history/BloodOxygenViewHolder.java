/*
 * Shows one spot blood-oxygen record in a history row: state icon, time, oxygen percentage, pulse
 * rate, UID and the record's readme tags. The module registered under "oxy" is fetched on the
 * first bind and kept in the holder. It supplies the state icon's URI and opens the detail screen
 * on click.
 */
package com.sellarel.cloud.home.history;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SingleLineTag;

public class BloodOxygenViewHolder extends BaseViewHolder<UseLog> {
    ImageView stateIcon;
    TextView timeView;
    TextView typeView;
    TextView valueView;
    TextView unitOneView;
    TextView rateView;
    TextView unitTwoView;
    LinearLayout dataLayout;
    TextView uidView;
    /**
     * Stays null until a bind gets past the null check. While it is null, onItemClick only logs.
     */
    ModuleController<?> module;
    SingleLineTag tagView;

    public BloodOxygenViewHolder(View itemView) {
        super(itemView);
        stateIcon = (ImageView) itemView.findViewById(R.id.iv_measure_state);
        timeView = findTextView(itemView, R.id.tv_measure_time);
        typeView = findTextView(itemView, R.id.tv_measure_type);
        valueView = findTextView(itemView, R.id.tv_measure_value);
        unitOneView = findTextView(itemView, R.id.tv_measure_unit_one);
        rateView = findTextView(itemView, R.id.tv_measure_rate);
        unitTwoView = findTextView(itemView, R.id.tv_measure_unit_two);
        dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
        uidView = findTextView(itemView, R.id.tv_measure_uid);
        tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_oxy);
    }

    @Override
    public void bind(UseLog useLog) {
        // A null log or entity leaves the row's earlier content untouched.
        if (useLog == null || useLog.getEntity() == null) return;
        // Looked up once per holder; a recycled holder reuses it.
        if (module == null) module = MeasureFactory.getModuleByKey("oxy");
        BloodOxygen oxy = (BloodOxygen) useLog.getEntity();
        // The module maps the record's abnormal value to an image URI, and ImageLoader loads it
        // into the icon.
        ImageLoader.display(module.getRecordStateResourceUri(oxy.getAbnormal()), stateIcon);
        setText(timeView, TimeFormatter.formatHourMinute(oxy.getMeasureTime()));
        setText(typeView, CloudApplication.getResString(R.string.blood_oxygen));
        // Appending an empty string turns the value into its string form, so 97 shows as "97".
        setText(valueView, oxy.getOxygen() + "");
        setText(unitOneView, getContext().getString(R.string.unit_per_cent));
        setText(rateView, oxy.getRate() + "");
        setText(unitTwoView, getContext().getString(R.string.heart_rate_unit));
        uidView.setText(oxy.getMeasureUID());
        // The readme text is handed to the tag view for display.
        tagView.setTags(oxy.getReadme());
    }

    @Override
    public void onItemClick(View view) {
        // The UID is read back from the view that bind filled.
        String uid = uidView.getText().toString();
        if (module != null) {
            module.toSingleDetail(getContext(), uid, false);
        } else {
            Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
        }
    }
}
