/*
 * Shows one blood-sugar record in a history row: state icon, time, a fixed type label, value with
 * unit, UID and readme tags. A unit setting chooses between the mmol and mg display values. The
 * "bs" module is cached on the first bind and opens the detail screen on click.
 */
package com.sellarel.cloud.home.history;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SingleLineTag;

public class BloodSugarViewHolder extends BaseViewHolder<UseLog> {
    ImageView stateIcon;
    TextView timeView;
    TextView typeView;
    TextView valueView;
    TextView unitView;
    LinearLayout dataLayout;
    TextView uidView;
    ModuleController<?> module;
    private SingleLineTag tagView;

    public BloodSugarViewHolder(View itemView) {
        super(itemView);
        stateIcon = (ImageView) itemView.findViewById(R.id.iv_measure_state);
        timeView = findTextView(itemView, R.id.tv_measure_time);
        typeView = findTextView(itemView, R.id.tv_measure_type);
        valueView = findTextView(itemView, R.id.tv_measure_value);
        unitView = findTextView(itemView, R.id.tv_measure_unit_one);
        dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
        uidView = findTextView(itemView, R.id.tv_measure_uid);
        tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_bs);
    }

    @Override
    public void bind(UseLog useLog) {
        if (useLog == null || useLog.getEntity() == null) return;
        // Fetched once per holder; later binds reuse the cached module.
        if (module == null) module = MeasureFactory.getModuleByKey("bs");
        // A null setting counts as false. true shows getSugarDisplay with the mmol label, and
        // false shows getSugerMgDisplay with the mg label.
        boolean unitout = (boolean) (MeasureFactory.getSettingValue(SettingItem.BS_UNIT_SWITCH) == null ? false :
                MeasureFactory.getSettingValue(SettingItem.BS_UNIT_SWITCH));
        BloodSugar bloodSugar = (BloodSugar) useLog.getEntity();
        ImageLoader.display(module.getRecordStateResourceUri(bloodSugar.getAbnormal()), stateIcon);
        setText(timeView, TimeFormatter.formatHourMinute(bloodSugar.getMeasureTime()));
        setText(typeView, getContext().getString(R.string.blood_sugar));
        if (unitout) {
            // The display value is turned into text by appending an empty string.
            setText(valueView, bloodSugar.getSugarDisplay() + "");
            setText(unitView, getContext().getString(R.string.bs_unit_mmol));
        } else {
            setText(valueView, bloodSugar.getSugerMgDisplay() + "");
            setText(unitView, getContext().getString(R.string.bs_unit_mg));
        }
        uidView.setText(bloodSugar.getMeasureUID());
        // The record's readme text fills the tag row under the value.
        tagView.setTags(bloodSugar.getReadme());
    }

    @Override
    public void onItemClick(View view) {
        // The click reads the UID written by the last bind and opens that record's detail through
        // the cached module.
        String uid = uidView.getText().toString();
        if (module != null) {
            module.toSingleDetail(getContext(), uid, false);
        } else {
            Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
        }
    }
}
