/*
 * ChatTextHolder fills a plain-text chat bubble with the message text and post time, and sends
 * taps on the content to onContentClick.
 */
package com.sellarel.cloud.comp.chatroom.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class ChatTextHolder extends ChatMessageHolder {

    private LinearLayout contentLayout;
    private TextView contentView;
    private TextView timeView;

    public ChatTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void init(View view) {
        super.init(view);

        contentView = (TextView) view.findViewById(R.id.chatting_content_itv);
        timeView = (TextView) view.findViewById(R.id.chatting_time_tv);
        contentLayout = (LinearLayout) view
                .findViewById(R.id.ll_chatting_content);
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);

        // Any item that is not a Message throws ClassCastException here.
        final Message message = (Message) item;

        contentView.setText(message.parseChatNormal().message);
        timeView.setText(formatTime(new Date(message.getPostTime())));

        // The listener is set again on every fill, so a tap always refers to the message currently
        // shown.
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onContentClick(message);
            }
        });
    }

}
