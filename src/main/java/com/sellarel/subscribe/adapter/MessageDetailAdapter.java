/*
 * Lays out one message thread as a list: the message itself, its replies, extra feedback entries
 * chosen from the message's type and state, and, for type-3 messages, a trailing footer row.
 * setMessage builds the list and sets the footer flag. getItemViewType turns each entry into a
 * numeric view type, createHolder maps that number to a layout and holder, and bindHolder hands
 * the entry to the holder. The constructor creates a VoicePlayHandler that the detail and reply
 * holders share, and the owner frees it with releaseHelper.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.MessageDetailActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Keyed;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.MessageContent;
import com.sellarel.subscribe.viewholder.FaceStatusHolder;
import com.sellarel.subscribe.viewholder.FeedbackResultHolder;
import com.sellarel.subscribe.viewholder.FeedbackTelHolder;
import com.sellarel.subscribe.viewholder.FlowerHolder;
import com.sellarel.subscribe.viewholder.ImageListHolder;
import com.sellarel.subscribe.viewholder.PatientHolder;
import com.sellarel.subscribe.viewholder.ServiceBookHolder;
import com.sellarel.subscribe.viewholder.ServiceCallHolder;
import com.sellarel.subscribe.viewholder.ServiceClickHolder;
import com.sellarel.subscribe.viewholder.ServiceContactViewHolder;
import com.sellarel.subscribe.viewholder.ServiceDetailHolder;
import com.sellarel.subscribe.widget.VoicePlayHandler;
import com.sellarel.widget.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends BaseServiceAdapter {
    private Account account;
    private int feedbackMode;

    /**
     * Holds Message2 entries (the thread head and the marker entries) alongside whatever getReply
     * returns; getItemViewType tells them apart by class.
     */
    private List<Keyed> messages = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(MessageViewHolder holder, int position) {
        // The footer row sits one past the last entry and has no data, so its holder is left
        // unbound; without this check messages.get would read past the end.
        if (hasFooter && position == messages.size()) {
            return;
        }

        if (holder != null) {
            holder.bind(messages.get(position));
        }
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        MessageViewHolder holder;
        switch (viewType) {
            // Type 1 is what getItemViewType returns for the footer position, so this holder draws
            // the footer row.
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_ask_doctor, parent, false);
                holder = new ServiceCallHolder(v);
                break;

            case 16:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_item, parent, false);
                holder = new ServiceDetailHolder(v, account, helper, feedbackMode);
                break;

            case 153:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_reply_item, parent, false);
                holder = new ImageListHolder(v, account, helper);
                break;

            // 以下是点赞，送花
            case 289:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_reply_like_item, parent, false);
                holder = new PatientHolder(v);
                break;

            case 288:
                // Inflating with a null parent drops the root layout params written in the layout
                // file, so the row is set here to fill the parent's width.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_reply_flower_item, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder = new FlowerHolder(v);
                break;
            // 心电
            case 290:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_reply_ecg_item, parent, false);
                holder = new ServiceClickHolder(v);
                break;

            case 34:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_feed_back, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder = new FeedbackResultHolder(v);
                break;

            case 35:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_feed_back_face, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The cast requires the context given to the constructor to be a
                // MessageDetailActivity whenever a type-35 entry is shown.
                holder = new FaceStatusHolder((MessageDetailActivity) context, account, v);
                break;

            case 36:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_feed_back_tel, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder = new FeedbackTelHolder(v);
                break;

            case 37:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_book, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder = new ServiceBookHolder(v);
                break;

            default:
                holder = new ServiceContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_weekly, null));
                break;
        }
        // Every holder, whichever branch built it, gets the listener held by the base adapter.
        holder.setListener(this.listener);
        return holder;
    }

    private VoicePlayHandler helper;
    private Context context;
    private boolean hasFooter = false;

    public MessageDetailAdapter(Context context, Account account, int feedbackMode) {
        this.context = context;
        this.account = account;
        // Each time playback starts, every row is rebound.
        this.helper = new VoicePlayHandler(context, account, new VoicePlayHandler.PlayCallback() {
            @Override
            public void onPlayStarted(String path) {
                notifyDataSetChanged();
            }
        });
        this.feedbackMode = feedbackMode;
    }

    /**
     * Only calls release on the handler; the field keeps the same instance, and holders created
     * later still receive it.
     */
    public void releaseHelper() {
        if (helper != null) {
            helper.release();
        }
    }

    public void setMessage(Message2 m) {
        messages.clear();
        // The head message is marked read before it is shown, and its replies follow it in the
        // order getReply returns them.
        m.setRead(true);
        messages.add(m);
        if (m.getReply() != null && m.getReply().size() != 0) {
            messages.addAll(m.getReply());
        }

        // 按消息类型和状态追加反馈条目
        if (m.isClosed() && (m.getMsgType() == 1 || m.getMsgType() == 8 || m.getMsgType() == 12)) {
            Message2 blood = new Message2();
            blood.setMessageId(34);
            blood.setMsgType(m.getMsgType());
            blood.setState(m.getState());
            messages.add(blood);
        }
        if (m.getMsgType() == 9 && m.getState() != 2) {
            Message2 ft = new Message2();
            ft.setState(m.getState());
            ft.setMessageId(35);
            messages.add(ft);
        }

        // Type 13 adds entry 36 unless the state is 0 and the message is treated; type 22 or 23
        // always adds entry 37.
        if (m.getMsgType() == 13 && (m.getState() != 0 || !m.isTreated())) {
            Message2 tt = new Message2();
            tt.setState(m.getState());
            tt.setMessageId(36);
            messages.add(tt);
        }

        if (m.getMsgType() == 22 || m.getMsgType() == 23) {
            Message2 tt = new Message2();
            tt.setState(m.getState());
            tt.setMessageId(37);
            messages.add(tt);
        }

        // Reset on every call, so loading a message that is not type 3 removes a footer left by a
        // previous one.
        hasFooter = m.getMsgType() == 3;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the footer check in bindHolder and getItemCount: the extra position gets type 1.
        if (hasFooter && position == messages.size()) {
            return 1;
        }

        // Entries are classified in this order: Message2 by marker id, otherwise 16; a reply with
        // ECG data gets 290 before its reply type is checked; then gift_flower gives 288 and like
        // gives 289; anything else, including other Keyed classes, gives 153.
        Keyed target = messages.get(position);
        if (target == null) {
            // A null entry falls back to the superclass's view type.
            return super.getItemViewType(position);
        }
        if (target instanceof Message2) {
            Message2 msg = (Message2) target;
            int msgId = msg.getMessageId();

            if (msgId == 34)
                return 34;

            if (msgId == 35)
                return 35;

            if (msgId == 36)
                return 36;

            if (msgId == 37)
                return 37;

            // The real head message, and any Message2 without a marker id, is drawn as the detail
            // item.
            return 16;
        }

        if (target instanceof MessageContent) {
            MessageContent cnt = (MessageContent) target;
            if (cnt.getEcgData() != null) {
                return 290;
            }
            if (TextUtils.equals("gift_flower", cnt.getReplyType())) {
                return 288;
            } else if (TextUtils.equals("like", cnt.getReplyType())) {
                return 289;
            }
        }

        return 153;
    }

    @Override
    public int getItemCount() {
        if (hasFooter) {
            // One extra row is counted for the footer after the last entry.
            return messages.size() + 1;
        }
        return messages.size();
    }
}
