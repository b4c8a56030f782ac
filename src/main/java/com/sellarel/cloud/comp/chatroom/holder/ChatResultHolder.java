/*
 * Binds a chat message that shares a result as a card: post time, title, and the description as
 * the value. The icon is picked either from the numeric link type or from a link image URL. The
 * ChatMessageHolder base fills the sender header first. Tapping the card opens the link URL in
 * ActivityWebViewContainer. When the link has no title, the title falls back to text chosen by the
 * record type.
 */
package com.sellarel.cloud.comp.chatroom.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class ChatResultHolder extends ChatMessageHolder {

    private TextView        timeText;
    private TextView measureTimeText;
    private TextView        titleText;
    private RelativeLayout  contentLayout;
    private ImageView iconView;
    private TextView valueText;
    private TextView unitText;
    public ChatResultHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void init(View itemView) {
        super.init(itemView);
        timeText = (TextView) itemView.findViewById(R.id.chatting_time_tv);
        measureTimeText = (TextView) itemView.findViewById(R.id.tv_measure_time);
        iconView = (ImageView) itemView.findViewById(R.id.iv_result_icon);
        titleText = (TextView) itemView.findViewById(com.sellarel.mchat.R.id.tv_title);
        unitText = (TextView) itemView.findViewById(R.id.tv_unit_1);
        valueText = (TextView) itemView.findViewById(R.id.tv_value_1);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.ll_chatting_content);
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);
        final Message message = (Message) item;
        timeText.setText(formatTime(new Date(message.getPostTime())));
        titleText.setText(message.parseChatLink().linkTitle);
        // The description goes into the value view. The unit view is hidden in both branches
        // below, so this holder never shows it.
        valueText.setText(message.parseChatLink().linkDescription);
        // The null check is needed before the switch, which unboxes linkType and would throw on
        // null.
        if(message.parseChatLink().linkType!= null) {
            unitText.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            // Types other than 0, 1 and 3 leave the icon image and the measure time as they were.
            switch (message.parseChatLink().linkType) {
                case 0:
                    iconView.setImageResource(R.drawable.group_chat_graph_tendency);
                    String shareTime = DateUtils.format(message.parseChatLink().linkTime * 1000,DateUtils.DEFAULT_PATTERN);
                    measureTimeText.setText(""+shareTime);
                    break;
                // Type 1 only swaps the icon, and measureTimeText keeps whatever text it last
                // held.
                case 1:
                    iconView.setImageResource(R.drawable.group_chat_graph_stat_pie);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.blood_sugar_table_group_chat);
                    String shareTime2 = DateUtils.format(message.parseChatLink().linkTime * 1000,DateUtils.DEFAULT_PATTERN);
                    // For this type only the first seven characters of the formatted time are
                    // shown.
                    measureTimeText.setText(""+shareTime2.substring(0,7));
                    break;

            }
        }else{
            // Without a link type, the icon shows the linkImage URL or is hidden when that URL is
            // empty, and measureTimeText is left as it was.
            String imageUrl = message.parseChatLink().linkImage;
            if(!TextUtils.isEmpty(imageUrl)){
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imageUrl, iconView);
            }else{
                iconView.setVisibility(View.GONE);
            }
            unitText.setVisibility(View.GONE);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatResultHolder.this.onContentClick(message);
            }
        });
    }




    @Override
    protected void onContentClick(Message message) {
        String url = message.parseChatLink().linkURL;
        if (!TextUtils.isEmpty(url)) {
            TemporaryData.save("webview_url", url);
            // Unlike ChatLinkHolder, the saved title comes from getWebViewTitle, so an empty link
            // title is replaced by a fallback string.
            TemporaryData.save("webview_title", getWebViewTitle(message));

            Intent intent = new Intent(context, ActivityWebViewContainer.class);
            context.startActivity(intent);
        }
    }

    /**
     * A non-empty linkTitle is used as is; otherwise the recordType of the message's parsed record
     * picks the string. Example: an empty title with recordType "bp" gives
     * BP_single_result_details and "oxy" gives SpO2_single_result_details. Any other value,
     * including null, gives check_share.
     */
    private String getWebViewTitle(Message message) {
        if (TextUtils.isEmpty(message.parseChatLink().linkTitle)) {
            if (TextUtils.equals(message.parseChatRecord().recordType, "oxy")) {
                return CloudApplication.getResString(R.string.SpO2_single_result_details);
            }
            if (TextUtils.equals(message.parseChatRecord().recordType, "bp")) {
                return CloudApplication.getResString(R.string.BP_single_result_details);
            }
            return CloudApplication.getResString(R.string.check_share);
        } else {
            return message.parseChatLink().linkTitle;
        }
    }
}
