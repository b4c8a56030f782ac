/*
 * Shows a chat message list in a RecyclerView, choosing one of two row layouts per message.
 * getItemViewType compares each message's sender nickname with the stored one. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the message to MessageViewHolder.
 */
package com.sellarel.mchat.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.mchat.R;
import com.sellarel.mcloud.data.bean.dbtable.MMessage;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    private String senderNickname;
    private List<MMessage> messages;
    private Context context;

    public MessageAdapter(Context context) {
        // Starts empty so the comparison in getItemViewType has a non-null value until
        // setSenderNickname is called.
        this.senderNickname = "";
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    /**
     * Stores the list reference as given and sends no change notification.
     */
    public void setMessages(List<MMessage> messages) {
        this.messages = messages;
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int id;
        if (viewType == 0) {
            id = R.layout.message_item_from;
        } else {
            id = R.layout.message_item_to;
        }
        View view = LayoutInflater.from(context).inflate(id, parent, false);
        return new MessageViewHolder(view);
    }


    public void bindMessage(MessageViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {

        if (messages == null) {
            return 0;
        } else {
            return messages.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The match ignores case. A stored nickname alice matches a message from Alice, giving
        // type 1 and the message_item_to layout. Other senders give 0 and message_item_from.
        if (messages.get(position).getSenderNickname().equalsIgnoreCase(senderNickname)) {
            return 1;
        } else {
            return 0;
        }
    }
}
