/*
 * Builds the share-dialog page for a single urine-output measurement. prepareData takes a
 * UrinaryProduction record from TemporaryData. getView shows the record's value, unit, time and
 * icon, or an empty message when there is no record. onTaskResult resolves the cached record ID
 * for the record's measure UID and requests a share URL. setShareCallback then sends the value,
 * time and URL as a chat message. The record set in prepareData is the state that every later step
 * reads.
 */
package com.sellarel.cloud.measure.urinaproduction.share.internal;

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
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpSinglePage extends CloudShareDialogPage {

    private UrinaryProduction urinaryProduction;

    private Context context;

    private String emptyMessage;

    public UpSinglePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void prepareData() {
        // The record is keyed by its class name. If it is missing, the field stays null and only
        // the not-acquired message is kept for getView.
        if (TemporaryData.containsKey(UrinaryProduction.class.getName())) {
            urinaryProduction = (UrinaryProduction) TemporaryData.get(UrinaryProduction.class.getName());
        } else {
            emptyMessage = context.getResources().getString(R.string.not_acquired_up);
        }
    }

    @Override
    public View getView() {
        View view;
        if (urinaryProduction == null) {
            TextView textView = new TextView(mContext);
            textView.setText(emptyMessage);
            view = textView;
        } else {
            // Inflates a single-item share layout, and every view ID looked up below must exist in
            // that layout.
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
            ImageView resultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
            TextView tvTitle = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
            TextView mTextView1 = (TextView) view.findViewById(R.id.tv_value_1);
            TextView mTextView2 = (TextView) view.findViewById(R.id.tv_value_2);
            TextView mTextView3 = (TextView) view.findViewById(R.id.tv_measure_time);
            tvTitle.setText(R.string.urina_up);
            // The empty-string prefix turns the numeric value into text for the TextView.
            mTextView1.setText("" + urinaryProduction.getUrinaryProduction());
            mTextView2.setText(R.string.up_unit);
            // measureTime is multiplied by 1000L, so the product is computed as a long. It is
            // turned into a Date through MEASURE_TIME_FORMAT and then reformatted with
            // DISPLAY_TIME_FORMAT for display.
            String measureTime = DateUtils.formatDate(
                    DateUtils.toDate(urinaryProduction.getMeasureTime() * 1000L, DateUtils.MEASURE_TIME_FORMAT)
                            .getTime(), DateUtils.DISPLAY_TIME_FORMAT);
            mTextView3.setText(measureTime);
            resultIcon.setImageResource(R.drawable.jieguo_ic_niaoliang);
        }
        return view;
    }

    @Override
    public void onTaskResult(TaskListener result) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String type = DeviceType2.UP.getKey();
        String measureUid = urinaryProduction.getMeasureUID();
        // Creates the urine-output module for the current account, so that its cache controller
        // can map the measure UID to the stored record ID the share request needs. The record must
        // be present in the cache for this lookup.
        UrinaryProductionModule urinaryProductionModule = (UrinaryProductionModule) DefaultModuleManager
                .getInstance().createModule(AccountProxy
                        .getInstance().getCurrentAccount(), UrinaryProductionModule.class.getCanonicalName(), true);
        Integer recordId = urinaryProductionModule.getCacheController().queryByMeasureUID(measureUid).getRecordID();
        // Unlike the curve page, the share URL here is requested by a single record ID rather than
        // by a day range.
        GroupHelper.doShareUrlRecordTask(context, accessToken, type, recordId,
                null, null, result);
    }

    @Override
    public void setShareCallback(TaskListener result, IChat IChat, String url) {
        JSONObject Jobject = new JSONObject();
        try {
            // The payload holds the device type key, the value as text, the raw measureTime
            // without the 1000 scaling, the icon's drawable resource ID as "state", and the share
            // URL. A JSONException is only logged before the message is sent.
            Jobject.put("type", DeviceType2.UP.getKey());
            Jobject.put(
                    "value1",
                    "" + (urinaryProduction.getUrinaryProduction()));
            Jobject.put("time", urinaryProduction.getMeasureTime());
            Jobject.put("state", R.drawable.jieguo_ic_niaoliang);
            Jobject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(),
                IChat.getIChatInterlocutorIdServer(),
                Jobject.toString(), Integer.valueOf(2), result);

    }
}
