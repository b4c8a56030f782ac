package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;

import com.sellarel.widget.MessageViewHolder;

/**
 * Base of the service lists: the listener that each row created hears taps through.
 */
public abstract class BaseServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected MessageViewHolder.OnItemClickListener listener;

    public void setOnItemClickListener(MessageViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }
}
