/*
 * Shows one fetal-movement record in the in-app share dialog and sends it as a chat message.
 * prepareData reads the FetalMovement record from TemporaryData and stores it back, or sets a
 * fixed error text. getView fills the fetal-heart item layout with the time, duration, labels,
 * icon and rounded average, or returns a TextView with the error. onTaskResult looks up the record
 * ID through FetalMovementModule's cache and starts GroupHelper's share-URL task with it.
 * setShareCallback sends the record's values as JSON with message type 2.
 */
package com.sellarel.cloud.measure.fetalmovement.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎动
 */
public class FetalMovementPage extends CloudShareDialogPage {

    /**
     * Public view fields, assigned only when getView inflates the record layout.
     */
    public TextView valueView, measureTimeView, measureTypeView, hintView, unitView,
            durationView;
    /**
     * Set only when prepareData finds a cached record. getView, onTaskResult and
     * setShareCallback dereference it, so prepareData must run first.
     */
    private FetalMovement fetalMovement;
    /**
     * Set only when prepareData finds no cached record.
     */
    private String errorText;
    private ImageView iconView;
    private TextView titleView;
    private Context context;

    public FetalMovementPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        if (fetalMovement != null) {
            View fetalmovementView = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_share_item_fetal_heart, null);
            valueView = (TextView) fetalmovementView.findViewById(com.sellarel.profile.R.id.tv_value);
            measureTimeView = (TextView) fetalmovementView
                    .findViewById(R.id.tv_measure_time);
            measureTypeView = (TextView) fetalmovementView
                    .findViewById(R.id.tv_measure_type);
            hintView = (TextView) fetalmovementView.findViewById(com.sellarel.mchat.R.id.tv_hint);
            titleView = (TextView) fetalmovementView
                    .findViewById(R.id.tv_movement_title);
            unitView = (TextView) fetalmovementView.findViewById(com.sellarel.subscribe.R.id.tv_unit);
            durationView = (TextView) fetalmovementView
                    .findViewById(R.id.tv_continue_time);
            iconView = (ImageView) fetalmovementView
                    .findViewById(R.id.iv_result_icon);

            // getMeasureTime is in seconds; multiplying by 1000L in long arithmetic gives
            // milliseconds, so 1600000000 becomes 1600000000000 with no int overflow.
            measureTimeView.setText(DateUtils.formatDate(fetalMovement
                    .getMeasureTime().longValue() * 1000L, DateUtils.MEASURE_TIME_FORMAT));

            durationView.setText(formatDuration(fetalMovement));
            measureTypeView.setText(R.string.fetal_moven);
            // This layout's title is hidden for a single record; measureTypeView shows the label
            // instead.
            titleView.setVisibility(View.GONE);

            hintView.setText(R.string.average_fetal_movement);
            // The leading space separates the unit from the value shown next to it.
            unitView.setText(" " + context.getString(R.string.heart_movement_unit));
            iconView.setImageResource(R.drawable.ic_fhr_move);

            // A null average shows 0; intValue runs before Math.rint, so any fraction is dropped
            // first.
            valueView.setText(new StringBuilder().append("")
                    .append((int) Math.rint(fetalMovement.getAvgFetal() == null ? 0.0 : fetalMovement
                            .getAvgFetal().intValue())).toString());
            return fetalmovementView;
        } else {
            // 构造界面
            TextView errorView = new TextView(mContext);
            errorView.setText(errorText);
            return errorView;
        }
    }

    /**
     * 将测量时长格式化为时、分、秒，分和秒补足两位。
     */
    @Deprecated
    private String formatDuration(FetalMovement movement) {
        // Same hour/minute/second split as the outside-app share, but with literal unit text and
        // two-digit minutes and seconds: 3725 gives "1时02分05秒", 65 gives "01分05秒", 5 gives "05秒";
        // hours are not padded, and null gives "--".
        if (movement != null && movement.getMeasureDuration() != null) {
            int second = movement.getMeasureDuration().intValue() % 60;
            int hour = movement.getMeasureDuration().intValue() / 3600;
            int minut = (movement.getMeasureDuration().intValue() % 3600) / 60;
            String result = "";
            if (hour != 0) {
                result = result + hour + "时";
            }
            if (minut != 0) {
                result = result + (minut < 10 ? "0" + minut : minut) + "分";
            }
            result = result + (second < 10 ? "0" + second : second) + "秒";
            return result;
        } else {
            return "--";
        }
    }

    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(FetalMovement.class.getName())) {
            fetalMovement = (FetalMovement) TemporaryData.get(FetalMovement.class
                    .getName());
            // Puts the record back under the same key after reading it.
            TemporaryData.save(FetalMovement.class.getName(), fetalMovement);
        } else {
            errorText = "未获取到胎动数据";
        }
    }

    @Override
    public void onTaskResult(TaskListener taskListener) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount()
                .getAccessToken();
        // The record id comes from the module's cache, looked up by measure UID. The record must
        // be cached under that UID, since findByMeasureUID's result is dereferenced directly.
        String measureUID = fetalMovement.getMeasureUID();
        // Gets the FetalMovementModule for the current account by class name, passing true to
        // createModule, and casts the result.
        FetalMovementModule module = (FetalMovementModule) DefaultModuleManager.getInstance()
                .createModule(
                        AccountProxy.getInstance().getCurrentAccount(),
                        FetalMovementModule.class.getCanonicalName(), true);

        Integer recordID = module.getCacheController()
                .findByMeasureUID(measureUID).getRecordID();
        // The record ID goes in the record slot and the month slot stays null, the reverse of the
        // list page.
        GroupHelper.doShareUrlRecordTask(context, accessToken,
                DeviceType2.FM.getKey(), recordID, null, null, taskListener);
    }

    @Override
    public void setShareCallback(final TaskListener taskListener,
                                    final IChat iChat, final String htmlUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Builds the payload from the record fields directly, not from the view text.
            jsonObject.put("type", "fm");
            jsonObject.put("value1_avg", fetalMovement.getAvgFetal());// 平均胎动
            // Sent in seconds, as stored, while getView converts it to milliseconds only for
            // display.
            jsonObject.put("time", fetalMovement.getMeasureTime().longValue());
            jsonObject.put("value_duration", fetalMovement.getMeasureDuration());
            jsonObject.put("url", htmlUrl);// url
            // report_type 2 matches the message type 2 passed to sendMessageWithAccount below.
            jsonObject.put("report_type", 2);
        } catch (JSONException e) {
            // Only printed; the message is still sent with the keys added before the failure.
            e.printStackTrace();
        }
        MessageController.sendMessageWithAccount(context,
                AccountProxy.getInstance()
                        .getCurrentAccount(), iChat
                        .getIChatInterlocutorIdServer(), jsonObject.toString(),
                2, taskListener);
    }

}
