/*
 * ChatRecordHolder fills one chat bubble for a message that carries a shared measurement record.
 * init looks up the bubble's views and keeps the layout's default text colours for the three value
 * views. fillFromItem clears what earlier fills may have left behind, then reads the record's type
 * code and calls one fill method. Each fill method writes labels, values, the measurement time and
 * a result icon into the common bubble, or hides that bubble in favour of an ECG or fetal
 * container. A tap on the content goes to openRecordPage, which stores the record's URL and title
 * in TemporaryData and then starts a web-view activity.
 */
package com.sellarel.cloud.comp.chatroom.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.LandscapeActivityWebViewContainer;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatRecordHolder extends ChatMessageHolder {

    /**
     * Shows when the message was posted, taken from getPostTime. measureTimeView shows the time
     * stored inside the record itself.
     */
    private TextView timeView;
    private ImageView resultIcon;
    private LinearLayout detailLayout;
    private TextView measureTimeView;

    /**
     * Two value columns, each with a label, a value and a unit. fillFromItem does not clear these
     * texts, so a fill method must set every one of them that it shows.
     */
    private TextView unitView1;
    private TextView valueView1;
    private TextView unitEnView1;
    private TextView unitView2;
    private TextView valueView2;
    private TextView unitEnView2;

    /**
     * Only the blood sugar and urine-up fills make this row visible. fillFromItem hides it again
     * on every fill.
     */
    private LinearLayout typeLayout;
    private TextView bsTypeView;

    /**
     * The third column is shown only by the urinalysis fill.
     */
    private LinearLayout threeItemLayout;
    private TextView unitView3;
    private TextView valueView3;

    private LinearLayout contentLayout;
    /**
     * Kept so the optional chat, ECG and fetal containers can be looked up at fill time. Each
     * lookup is null-checked because a layout may not contain that container.
     */
    private View itemView;

    private TextView typeView;

    /**
     * unitView1Extra holds the Celsius sign for temperature, and tdValueView holds the unit for
     * blood sugar and urine-up. fillFromItem clears both at the start of every fill.
     */
    private TextView unitView1Extra;
    private TextView tdValueView;

    /**
     * These are the layout's own colour lists for the three value views. Urinalysis may recolour
     * those views, so fillFromItem puts these lists back before each fill.
     */
    private ColorStateList valueColor1;
    private ColorStateList valueColor2;
    private ColorStateList valueColor3;

    public ChatRecordHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public void init(View view) {
        // The superclass init runs first, so whatever it sets up exists before the lookups below.
        super.init(view);

        timeView = (TextView) view
                .findViewById(R.id.chatting_time_tv);
        typeView = (TextView) view.findViewById(R.id.tv_measure_type);
        measureTimeView = (TextView) view.findViewById(R.id.tv_measure_time);
        resultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
        detailLayout = (LinearLayout) view.findViewById(com.sellarel.subscribe.R.id.ll_2);
        unitView1 = (TextView) view.findViewById(R.id.tv_unit_1);
        unitView1Extra = (TextView) view.findViewById(R.id.tv_value_1_unit);
        valueView1 = (TextView) view.findViewById(R.id.tv_value_1);
        unitEnView1 = (TextView) view.findViewById(R.id.tv_unit_en_1);
        tdValueView = (TextView) view.findViewById(R.id.tv_value_td);
        unitView2 = (TextView) view.findViewById(R.id.tv_unit_2);
        valueView2 = (TextView) view.findViewById(R.id.tv_value_2);
        unitEnView2 = (TextView) view.findViewById(R.id.tv_unit_en_2);

        typeLayout = (LinearLayout) view.findViewById(com.sellarel.subscribe.R.id.ll_type);
        bsTypeView = (TextView) view.findViewById(R.id.tv_bs_type);

        contentLayout = (LinearLayout) view
                .findViewById(R.id.ll_chatting_content);

        unitView3 = (TextView) view.findViewById(R.id.tv_unit_3);
        threeItemLayout = (LinearLayout) view.findViewById(R.id.ll_three);
        valueView3 = (TextView) view.findViewById(R.id.tv_value_3);
        // The colours are read here, right after lookup and before any fill can change them. That
        // way they hold the layout defaults.
        valueColor1 = valueView1.getTextColors();
        valueColor2 = valueView2.getTextColors();
        valueColor3 = valueView3.getTextColors();
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);

        // Any item that is not a Message throws ClassCastException here.
        final Message message = (Message) item;

        timeView.setText(formatTime(new Date(message.getPostTime())));
        // A holder is filled again for other messages, so this resets the state that only some
        // record types set. It clears the extra unit texts, hides the optional rows, restores the
        // colours and shows the common bubble again.
        tdValueView.setText(null);
        unitView1Extra.setText(null);
        threeItemLayout.setVisibility(View.GONE);
        typeLayout.setVisibility(View.GONE);
        valueView1.setTextColor(valueColor1);
        valueView2.setTextColor(valueColor2);
        valueView3.setTextColor(valueColor3);
        if (itemView.findViewById(R.id.chat_container) != null) {
            itemView.findViewById(R.id.chat_container).setVisibility(View.VISIBLE);
        }
        if (itemView.findViewById(R.id.ecg_chat) != null) {
            itemView.findViewById(R.id.ecg_chat).setVisibility(View.GONE);
        }
        if (itemView.findViewById(R.id.fetal_container) != null) {
            itemView.findViewById(R.id.fetal_container).setVisibility(View.GONE);
        }
        // TextUtils.equals accepts null, so a null or unknown type matches no branch and the views
        // keep whatever they held before, apart from the resets above.
        String recordType = message.parseChatRecord().recordType;
        // Each branch compares the type code with a literal: oxy, bp, et, bs, fh, fm, ua, weight,
        // up or ecg. fh and fm share fillFetal and differ only in its flag.
        if (TextUtils.equals(recordType, "oxy")) {
            fillOxy(message);
        } else if (TextUtils.equals(recordType, "bp")) {
            fillBloodPressure(message);
        } else if (TextUtils.equals(recordType, "et")) {
            fillTemperature(message);
        } else if (TextUtils.equals(recordType, "bs")) {
            fillBloodSugar(message);
        } else if (TextUtils.equals(recordType, "fh")) {
            fillFetal(message, true);
        } else if (TextUtils.equals(recordType, "fm")) {
            fillFetal(message, false);
        } else if (TextUtils.equals(recordType, "ua")) {
            fillUrinalysis(message);
        } else if (TextUtils.equals(recordType, "weight")) {
            fillWeight(message);
        } else if (TextUtils.equals(recordType, "up")) {
            fillUrineUp(message);
        } else if (TextUtils.equals(recordType, "ecg")) {
            showEcg(message);
        }

        // The listener is set again on each fill, so a tap opens the message from this fill rather
        // than one shown earlier by the same holder.
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openRecordPage(message);
            }
        });
    }

    /**
     * Shows the ECG container in place of the common bubble. An empty second value selects the
     * waveform layout; a non-empty one selects the report layout.
     */
    private void showEcg(Message message) {
        if (itemView.findViewById(R.id.ecg_chat) != null) {
            itemView.findViewById(R.id.ecg_chat).setVisibility(View.VISIBLE);
        }
        if (itemView.findViewById(R.id.chat_container) != null) {
            itemView.findViewById(R.id.chat_container).setVisibility(View.GONE);
        }
        // The views are looked up before the null checks. On a null message or record, the method
        // returns after the container swap and leaves these texts as they were.
        TextView hint1 = (TextView) itemView.findViewById(R.id.tv_hint_1);
        TextView ecgTime = (TextView) itemView.findViewById(R.id.tv_ecg_measure_time);
        TextView hint2 = (TextView) itemView.findViewById(R.id.tv_hint_2);
        TextView duration = (TextView) itemView.findViewById(com.sellarel.mchat.R.id.tv_duration);
        TextView event = (TextView) itemView.findViewById(R.id.tv_event);
        ImageView icon = (ImageView) itemView.findViewById(R.id.rv_ecg);
        if (message == null) {
            return;
        }
        if (message.parseChatRecord() == null) {
            return;
        }
        String value1 = message.parseChatRecord().recordValue1;
        String value2 = message.parseChatRecord().recordValue2;
        String type;

        // Waveform case: it shows the record time, puts the first value into the event text and
        // clears the second hint.
        if (TextUtils.isEmpty(value2)) {
            hint1.setText("检测时间：");
            ecgTime.setText(formatRecordTime(message.parseChatRecord().recordTime));
            hint2.setText("");
            event.setText(value1);
            icon.setImageResource(R.drawable.icon_ecg);
            type = "心电波形图分享";
        } else {
            type = "心电监测报告分享";
            hint1.setText("异常统计：");
            ecgTime.setText("");
            event.setText("");
            // Report case: both values are spliced into one line. With value1 "2" and value2 "4",
            // the text contains 2 alarms and 4 arrhythmias.
            hint2.setText("心率失常警报" + value1 + "次:心律失常" + value2 + "次");
            icon.setImageResource(R.drawable.share_ecg_report_native);
        }

        // typeView is written last, with the label picked by the branch above.
        typeView.setText(type);
    }

    private void openRecordPage(Message message) {
        // With a null or empty URL the tap does nothing.
        String url = message.parseChatRecord().recordURL;
        if (!TextUtils.isEmpty(url)) {
            // The URL and title are stored under these keys before the activity starts; the intent
            // itself carries no extras.
            TemporaryData.save("webview_url", url);
            TemporaryData.save("webview_title",
                    getRecordTitle(message));
            // The landscape container is used only for ECG records whose second value is empty.
            // That is the same case that showEcg draws as a waveform share.
            boolean isEcg = TextUtils.equals(message.parseChatRecord().recordType, "ecg");
            boolean isReport = TextUtils.isEmpty(message.parseChatRecord().recordValue2);
            Intent intent;
            if (isEcg && isReport) {
                intent = new Intent(context,
                        LandscapeActivityWebViewContainer.class);
                context.startActivity(intent);
            } else {
                intent = new Intent(context,
                        ActivityWebViewContainer.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 生成跳转时需要的标题。
     */
    private String getRecordTitle(Message message) {
        // A non-empty link title takes priority. Otherwise the title comes from the record type,
        // and check_share covers every other type.
        String title = "";
        if (TextUtils.isEmpty(message.parseChatLink().linkTitle)) {
            if (TextUtils.equals(message.parseChatRecord().recordType,
                    "oxy")) {
                title = CloudApplication
                        .getResString(R.string.SpO2_single_result_details);
            } else if (TextUtils.equals(message.parseChatRecord().recordType,
                    "bp")) {
                title = CloudApplication
                        .getResString(R.string.BP_single_result_details);
            } else if (TextUtils.equals(message.parseChatRecord().recordType,
                    "ecg")) {
                // For ECG, an empty second value gives the segment-details title; otherwise it
                // gives the full ECG details title.
                title = TextUtils.isEmpty(message.parseChatRecord().recordValue2) ? CloudApplication
                        .getResString(R.string.ecg_segemnt_details) : CloudApplication
                        .getResString(R.string.ecg_details);
            } else {
                title = CloudApplication.getResString(R.string.check_share);
            }
        } else {
            title = message.parseChatLink().linkTitle;
        }
        return title;
    }


    private void fillOxy(final Message message) {
        // In oxygen records, the first value is saturation in percent and the second is heart
        // rate. MeasureFactory maps the record state to the icon resource.
        String title = context.getResources().getString(R.string.blood_oxygen);
        typeView.setText(title);
        detailLayout.setVisibility(View.VISIBLE);

        // The measurement time comes from recordTime, formatted with DateUtils' measure-time
        // pattern.
        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME));

        unitView1.setText(context.getResources().getString(R.string.blood_oxygen_saturation));
        valueView1.setText(message.parseChatRecord().recordValue1);
        unitEnView1.setText("%");

        unitView2.setText(context.getResources().getString(R.string.heart_rate));
        valueView2.setText(message.parseChatRecord().recordValue2);
        unitEnView2.setText("bpm");

        int state = message.parseChatRecord().recordState;
        int iconRes = MeasureFactory.getRecordStateResourceId(DeviceType2.OXY, state);
        resultIcon.setImageResource(iconRes);
    }

    private void fillBloodPressure(final Message message) {
        String title = context.getResources().getString(R.string.blood_pressure);
        typeView.setText(title);
        detailLayout.setVisibility(View.VISIBLE);

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME));

        unitView1.setText(context.getResources().getString(
                R.string.systolic_pressure)
                + "/"
                + context.getResources().getString(
                R.string.diastolic_pressure));
        // Both pressures must be numeric text. Float.valueOf throws otherwise, and nothing in this
        // method catches it.
        Float systolic = Float.valueOf(message.parseChatRecord().recordValue1);
        Float diastolic = Float.valueOf(message.parseChatRecord().recordValue2);
        // When recordUnit equals the character '1', the pressures go through mmHgToKpa. The
        // results are shown as plain float text with the kpa unit.
        if (message.parseChatRecord().recordUnit == '1') {
            float systolicKpa = MeasureUidUtil.mmHgToKpa(systolic.floatValue());
            float diastolicKpa = MeasureUidUtil.mmHgToKpa(diastolic.floatValue());
            valueView1.setText(systolicKpa + "/" + diastolicKpa);
            unitEnView1.setText("kpa");
        } else {
            // The mmHg path truncates toward zero, so "120.6" and "80.2" show as "120/80".
            valueView1.setText(systolic.intValue() + "/" + diastolic.intValue());
            unitEnView1.setText("mmHg");
        }


        unitView2.setText(context.getResources().getString(R.string.heart_rate));
        // Heart rate comes from the third value here, whereas oxygen records keep it in the
        // second.
        valueView2.setText(message.parseChatRecord().recordValue3);
        unitEnView2.setText("bpm");

        int state = message.parseChatRecord().recordState;
        int iconRes = MeasureFactory.getRecordStateResourceId(DeviceType2.BP, state);
        resultIcon.setImageResource(iconRes);
    }

    private void fillUrinalysis(final Message message) {
        String title = context.getResources().getString(R.string.urinalysis);
        typeView.setText(title);
        detailLayout.setVisibility(View.VISIBLE);

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME));

        // 尿常规是3列部分
        threeItemLayout.setVisibility(View.VISIBLE);
        typeLayout.setVisibility(View.GONE);
        // Each urinalysis value has the form key:value or key:value:flag, split on colons. The key
        // is mapped to a display name through Urinalysis.refMappingName.
        if (message.parseChatRecord().recordValue2 != null
                && message.parseChatRecord().recordValue2.contains(":")) {
            // The second value fills column one, the third fills column two and the first fills
            // column three. For "k:+1:2", the label is the mapped name of k, the value is "+1" and
            // flag 2 selects the highlight colour.
            unitView1.setText(Urinalysis.refMappingName.get(message
                    .parseChatRecord().recordValue2.split(":")[0]));
            valueView1.setText(message.parseChatRecord().recordValue2
                    .split(":")[1]);
            if (message.parseChatRecord().recordValue2.split(":").length >= 3) {
                if (!TextUtils.isEmpty(message.parseChatRecord().recordValue2
                        .split(":")[2])) {
                    // Flag 1 gives the dark colour, any other number the highlight colour; a
                    // missing or empty flag keeps the layout's own colour, and a non-numeric flag
                    // fails to parse.
                    if (Integer.parseInt(message.parseChatRecord().recordValue2
                            .split(":")[2]) == 1) {
                        valueView1.setTextColor(Color.parseColor("#1e1e1e"));
                    } else {
                        valueView1.setTextColor(Color.parseColor("#eb7805"));
                    }
                }
            }
        }
        // Column two follows the same parsing and colour rules as column one.
        if (message.parseChatRecord().recordValue3 != null
                && message.parseChatRecord().recordValue3.contains(":")) {
            unitView2.setText(Urinalysis.refMappingName.get(message
                    .parseChatRecord().recordValue3.split(":")[0]));
            valueView2.setText(message.parseChatRecord().recordValue3
                    .split(":")[1]);
            if (message.parseChatRecord().recordValue3.split(":").length >= 3) {
                if (!TextUtils.isEmpty(message.parseChatRecord().recordValue3
                        .split(":")[2])) {
                    if (Integer.parseInt(message.parseChatRecord().recordValue3
                            .split(":")[2]) == 1) {
                        valueView2.setTextColor(Color.parseColor("#1e1e1e"));
                    } else {
                        valueView2.setTextColor(Color.parseColor("#eb7805"));
                    }
                }
            }
        }
        // Column three takes the first value and uses the same rules as the other two columns.
        if (message.parseChatRecord().recordValue1 != null
                && message.parseChatRecord().recordValue1.contains(":")) {
            unitView3.setText(Urinalysis.refMappingName.get(message
                    .parseChatRecord().recordValue1.split(":")[0]));
            valueView3.setText(message.parseChatRecord().recordValue1
                    .split(":")[1]);
            if (message.parseChatRecord().recordValue1.split(":").length >= 3) {
                if (!TextUtils.isEmpty(message.parseChatRecord().recordValue1
                        .split(":")[2])) {
                    if (Integer.parseInt(message.parseChatRecord().recordValue1
                            .split(":")[2]) == 1) {
                        valueView3.setTextColor(Color.parseColor("#1e1e1e"));
                    } else {
                        valueView3.setTextColor(Color.parseColor("#eb7805"));
                    }
                }
            }
        }

        // The result icon depends only on the record state, looked up for URINE.
        int state = message.parseChatRecord().recordState;
        int iconRes = MeasureFactory.getRecordStateResourceId(DeviceType2.URINE, state);
        resultIcon.setImageResource(iconRes);
    }

    private void fillWeight(final Message message) {
        String title = context.getResources().getString(R.string.weight_body_fat_name);
        typeView.setText(title);
        detailLayout.setVisibility(View.VISIBLE);

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME));

        // Weight uses string resources for its label and kg unit; the value is the first record
        // value as given.
        unitView1.setText(R.string.weight);
        unitEnView1.setText(R.string.en_kg);
        valueView1.setText(message.parseChatRecord().recordValue1);

        unitView2.setText("BMI");
        unitEnView2.setText("");
        // BMI is the second value. Unparseable text, including null, is caught by the broad catch
        // below and shows a dash, as zero or a negative number does.
        String bmi = message.parseChatRecord().recordValue2;
        try {
            float v = Float.valueOf(bmi);
            if (v <= 0) {
                valueView2.setText("—");
            } else {
                // A BMI of 22 shows as "22.0", and 22.25 shows as "22.3".
                String format = formatWeight(v);
                valueView2.setText(format);
            }
        } catch (Exception e) {
            valueView2.setText("—");
        }

        int state = message.parseChatRecord().recordState;
        int iconRes = MeasureFactory.getRecordStateResourceId(DeviceType2.WEIGHT, state);
        resultIcon.setImageResource(iconRes);
    }

    /**
     * Formats with exactly one fraction digit, rounding half up on the float's exact binary value.
     * A new DecimalFormat uses the default locale, so both separators and grouping follow that
     * locale.
     */
    private String formatWeight(float v) {
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(v);
    }

    private void fillTemperature(final Message message) {
        String title = context.getResources().getString(R.string.body_temperature);
        typeView.setText(title);
        // Temperature hides the detail row and puts its Celsius unit on the extra unit view
        // instead of unitEnView1.
        detailLayout.setVisibility(View.GONE);

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME));
        unitView1Extra.setText("℃");

        unitView1.setText(context.getResources().getString(R.string.body_temperature));

        // A non-numeric value is caught and logged. valueView1 then keeps the text it already had.
        try {
            Float rv = Float.valueOf(message.parseChatRecord().recordValue1);
            valueView1.setText(MeasureUidUtil.scale(rv, 2, 4).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int state = message.parseChatRecord().recordState;
        // Unlike the other types, the icon here is a URI from the ET module, loaded through
        // ImageLoader, not a drawable id.
        String uriTemperature = MeasureFactory.getModuleByType(DeviceType2.ET)
                .getRecordStateResourceUri(state);
        ImageLoader.getInstance();
        ImageLoader.displayImage(uriTemperature, resultIcon);
    }

    private void fillBloodSugar(final Message message) {
        String title = context.getResources().getString(R.string.blood_sugar);
        typeView.setText(title);
        detailLayout.setVisibility(View.GONE);

        // The meal-time label for recordMeasureState is appended to the measurement time after a
        // space.
        String suffix = context.getResources().getString(MealTimeHelper.getMealTimeResIdAt(message.parseChatRecord().recordMeasureState));

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME) + " " + suffix);

        // unitEnView1 and unitView1 are emptied so that labels from an earlier fill do not show
        // next to the sugar value.
        unitEnView1.setText(null);
        unitView1.setText("");

        typeLayout.setVisibility(View.VISIBLE);
        bsTypeView.setText(context.getResources().getString(R.string.module_bloodsugar));
        bsTypeView.setVisibility(View.VISIBLE);

        try {
            Float value = Float.valueOf(message.parseChatRecord().recordValue1);
            valueView1.setText(MeasureUidUtil.format(value).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The mmol unit goes into tdValueView, which fillFromItem clears for every other record
        // type.
        tdValueView.setText(R.string.bs_unit_mmol);

        int state = message.parseChatRecord().recordState;
        int iconRes = MeasureFactory.getRecordStateResourceId(DeviceType2.BS, state);
        resultIcon.setImageResource(iconRes);
    }

    private void fillUrineUp(final Message message) {
        String title = context.getResources().getString(R.string.urina_up);
        typeView.setText(title);
        detailLayout.setVisibility(View.GONE);

        // Urine-up uses the same layout as blood sugar: meal-time suffix, visible type row and
        // unit in tdValueView.
        String suffix = context.getResources().getString(MealTimeHelper.getMealTimeResIdAt(message.parseChatRecord().recordMeasureState));

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_MEASURE_TIME) + " " + suffix);

        unitEnView1.setText(null);
        unitView1.setText("");

        typeLayout.setVisibility(View.VISIBLE);
        bsTypeView.setText(context.getResources().getString(R.string.urina_up));
        bsTypeView.setVisibility(View.VISIBLE);

        valueView1.setText("" + message.parseChatRecord().recordValue1);
        tdValueView.setText(R.string.up_unit);

        // The icon is one fixed drawable, whatever the record state.
        int iconRes = R.drawable.jieguo_ic_niaoliang;
        resultIcon.setImageResource(iconRes);
    }

    /**
     * Swaps the common bubble for the fetal container. isHeartRate picks between the fetal heart
     * and fetal movement labels, units and icons.
     */
    private void fillFetal(final Message message, boolean isHeartRate) {
        if (itemView.findViewById(R.id.fetal_container) != null) {
            itemView.findViewById(R.id.fetal_container).setVisibility(View.VISIBLE);
        }
        if (itemView.findViewById(R.id.chat_container) != null) {
            itemView.findViewById(R.id.chat_container).setVisibility(View.GONE);
        }
        TextView value = (TextView) itemView.findViewById(R.id.tv_value_fetal);
        TextView hint = (TextView) itemView.findViewById(R.id.tv_hint_fetal);
        TextView unit = (TextView) itemView.findViewById(R.id.tv_unit_fetal);
        TextView time = (TextView) itemView.findViewById(R.id.tv_continue_time_fetal);
        ImageView image = (ImageView) itemView.findViewById(R.id.iv_result_icon_fetal);
        if (message == null) {
            return;
        }
        if (message.parseChatRecord() == null) {
            return;
        }

        // The measurement time uses the fetal time pattern and gets the same meal-time suffix as
        // blood sugar.
        String suffix = context.getResources().getString(MealTimeHelper.getMealTimeResIdAt(message.parseChatRecord().recordMeasureState));

        measureTimeView.setText(DateUtils.formatDate(message.parseChatRecord().recordTime, DateUtils.FORMAT_FETAL_MEASURE_TIME) + " " + suffix);

        time.setText(formatDuration(message.parseChatRecord().valueDuration));
        String title;
        if (isHeartRate) {// 胎心率
            hint.setText(context.getResources().getString(R.string.average_fetal_heart_rate));
            unit.setText(" " + context.getString(R.string.heart_rate_unit));
            // The icon is always looked up with state 0, so it does not depend on recordState.
            image.setImageResource(MeasureFactory.getRecordStateResourceId(DeviceType2.FH, 0));

            title = context.getResources().getString(R.string.fetal_heart);
            typeView.setText(title);
            value.setText(" " + message.parseChatRecord().valueAvg);
        } else {// 胎动
            hint.setText(context.getResources().getString(R.string.average_fetal_movement));
            unit.setText(context.getString(R.string.fetal_move_unit));
            image.setImageResource(MeasureFactory.getRecordStateResourceId(DeviceType2.FM, 0));

            title = context.getString(R.string.module_fetal_movement_doppler);
            typeView.setText(title);
            value.setText(" " + message.parseChatRecord().valueAvg);
        }
    }

    /**
     * 传入秒数返回时分秒
     */
    @Deprecated
    private String formatDuration(Long duration) {
        // The seconds count is split into hours, minutes and seconds, each followed by its string
        // resource. A null duration returns the fixed text "00:00:00".
        if (duration == null)
            return "00:00:00";
        // For 3725 seconds, second is 5, minute is 2 and hour is 1. The result is 1 plus the hour
        // label, 02 plus the minute label, then 05 plus the second label.
        int second = (int) (duration % 60);
        int minute = (int) (duration / 60 % 60);
        int hour = (int) (duration / 3600);
        String durationString = "";
        // A zero hour or minute part is left out completely. The seconds part is always appended,
        // padded to two digits.
        if (hour != 0) {
            durationString = hour + context.getResources().getString(R.string.hour);
        }
        if (minute != 0) {
            durationString += (minute < 10 ? 0 + "" + minute : minute)
                    + context.getResources().getString(R.string.min);
        }
        durationString += (second < 10 ? 0 + "" + second : second)
                + context.getResources().getString(R.string.Second);
        return durationString;
    }

    /**
     * Formats epoch milliseconds as month/day hour:minute, using the default locale and time zone.
     */
    private String formatRecordTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        return format.format(date);
    }
}
