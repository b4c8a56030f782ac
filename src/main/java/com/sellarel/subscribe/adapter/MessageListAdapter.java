/*
 * Renders a paged list of Message2 items, where each message's type number is used directly as its
 * view type and selects its row layout and holder. Pages arrive through appendMessages, which
 * accepts a page only when its first reply time is below the current last one, so the list stays
 * in descending reply-time order. clearOrGetLastId either empties the list for a fresh load or
 * returns the last reply time to request the next page from. With verbose mode on, both lists are
 * logged before each merge.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.viewholder.ServiceActionViewHolder;
import com.sellarel.subscribe.viewholder.ServiceBadgeViewHolder;
import com.sellarel.subscribe.viewholder.ServiceBannerHolder;
import com.sellarel.subscribe.viewholder.ServiceBannerViewHolder;
import com.sellarel.subscribe.viewholder.ServiceCardHolder;
import com.sellarel.subscribe.viewholder.ServiceContactViewHolder;
import com.sellarel.subscribe.viewholder.ServiceDetailViewHolder;
import com.sellarel.subscribe.viewholder.ServiceFooterViewHolder;
import com.sellarel.subscribe.viewholder.ServiceHeaderViewHolder;
import com.sellarel.subscribe.viewholder.ServiceLinkViewHolder;
import com.sellarel.subscribe.viewholder.ServiceNoticeViewHolder;
import com.sellarel.subscribe.viewholder.ServiceOptionViewHolder;
import com.sellarel.subscribe.viewholder.ServiceOrderHolder;
import com.sellarel.subscribe.viewholder.ServicePlainViewHolder;
import com.sellarel.subscribe.viewholder.ServiceRatingViewHolder;
import com.sellarel.subscribe.viewholder.ServiceSummaryViewHolder;
import com.sellarel.subscribe.viewholder.ServiceTagViewHolder;
import com.sellarel.widget.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageListAdapter extends BaseServiceAdapter {


    /**
     * This is the live backing list. getMessages exposes it directly, so callers that change it
     * must notify the adapter themselves.
     */
    private List<Message2> messages = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(MessageViewHolder holder, int position) {
        // Every position maps to a message, so there is no footer guard here.
        if (holder != null)
            holder.bind(messages.get(position));
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        MessageViewHolder<Message2> holder;
        View v;
        switch (viewType) {
            case 1:
                // All rows are inflated with a null parent, so the root layout params written in
                // each layout file are not applied.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_consult, null);
                holder = new ServiceTagViewHolder(v);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_weekly, null);
                holder = new ServiceContactViewHolder(v);
                break;

            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_alert, null);
                holder = new ServiceCardHolder(v);
                break;

            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_doc_tips, null);
                holder = new ServiceBannerViewHolder(v);
                break;

            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_system, null);
                holder = new ServicePlainViewHolder(v);
                break;

            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_dialogue, null);
                holder = new ServiceBadgeViewHolder(v);
                break;

            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_broad_cast, null);
                holder = new ServiceOptionViewHolder(v);
                break;

            case 8:
            // Types 8 and 21 share one layout and holder, as do types 19 and 20 below.
            case 21:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_time_limit_consult, null);
                holder = new ServiceLinkViewHolder(v);
                break;

            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_face_service, null);
                holder = new ServiceHeaderViewHolder(v);
                break;


            case 10:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_monthly, null);
                holder = new ServiceNoticeViewHolder(v);
                break;

            case 11:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_food, null);
                holder = new ServiceSummaryViewHolder(v);
                break;

            case 12:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_visit, null);
                holder = new ServiceRatingViewHolder(v);
                break;

            case 13:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_tel, null);
                holder = new ServiceActionViewHolder(v);
                break;

            case 17:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_follow_up, null);
                holder = new ServiceFooterViewHolder(v);
                break;

            case 19:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_customized, null);
                holder = new ServiceOrderHolder(v);
                break;
            case 20:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_customized, null);
                holder = new ServiceOrderHolder(v);
                break;
            case 22:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_bed, null);
                holder = new ServiceDetailViewHolder(v);
                break;

            case 23:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_check, null);
                holder = new ServiceBannerHolder(v);
                break;

            // Any type with no case, such as 14 or 18, is drawn the same way as type 5, as a plain
            // system row.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_system, null);
                holder = new ServicePlainViewHolder(v);
                break;
        }
        // Each holder gets the base adapter's listener, whatever its type.
        holder.setListener(this.listener);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Message2 target = messages.get(position);
        if (target == null) {
            // A null message falls back to the superclass's view type, which then reaches
            // createHolder like any other number.
            return super.getItemViewType(position);
        }

        // The number is not checked against known cases; the default branch in createHolder
        // handles unknown values.
        return target.getMsgType();
    }

    public void appendMessages(List<Message2> msgs) {
        // An empty page changes nothing and triggers no redraw.
        if (msgs.size() == 0)
            return;
        // Order check: the current last message must have a strictly greater reply time than the
        // first incoming one. Example: with a last time of 1500, a page starting at 1400 is
        // appended, while a page starting at 1500 or 1600 is dropped whole. A page is also dropped
        // when either time is empty or not an integer. An empty current list accepts any page.
        if (messages.size() > 0 && msgs.size() > 0) {
            Message2 first = messages.get(messages.size() - 1);
            Message2 second = msgs.get(0);

            if (!isNewerThan(first, second)) {
                return;
            }
        }
        // Logged before addAll, so the output shows the incoming page and the existing list
        // separately.
        logMessages(msgs);
        logMessages(messages);

        messages.addAll(msgs);
        notifyDataSetChanged();
    }

    private void logMessages(List<Message2> target) {
        if (!FrameworkFlags.verboseMode)
            return;
        if (target == null) {
            FrameworkLog.logDebug("MessageListAdapter", "list is null");
            return;
        }
        if (target.size() == 0) {
            FrameworkLog.logDebug("MessageListAdapter", "list size 0");
            return;
        }

        // Only reply times are printed, each followed by a comma, inside brackets.
        StringBuilder sb = new StringBuilder(" [ ");
        for (Message2 m : target) {
            sb.append(" ").append(m.getReplyTime()).append(", ");
        }
        sb.append(" ] ");

        FrameworkLog.logDebug("MessageListAdapter", sb.toString());
    }

    /**
     * With needClear, the list is emptied and redrawn and null is returned. Otherwise the last
     * message's reply time is parsed as an integer, so "1400" gives 1400. Null also comes back for
     * an empty list or a time that does not parse, so callers cannot tell these cases from a
     * cleared list.
     */
    public Integer clearOrGetLastId(boolean needClear) {
        if (needClear) {
            messages.clear();
            notifyDataSetChanged();
            return null;
        }

        if (messages.size() == 0)
            return null;
        try {
            return Integer.valueOf(messages.get(messages.size() - 1).getReplyTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public List<Message2> getMessages() {
        return this.messages;
    }

    /**
     * Returns true only when both messages and both reply times are present, both times parse as
     * int, and the old time is strictly greater. Any parse failure is printed and treated as
     * false.
     */
    private boolean isNewerThan(Message2 oldMsg, Message2 newMsg) {
        if (oldMsg == null || newMsg == null) {
            return false;
        }
        if (TextUtils.isEmpty(oldMsg.getReplyTime()) || TextUtils.isEmpty(newMsg.getReplyTime())) {
            return false;
        }
        try {
            int oldTime = Integer.valueOf(oldMsg.getReplyTime());
            int newTime = Integer.valueOf(newMsg.getReplyTime());

            return oldTime > newTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
