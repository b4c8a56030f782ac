package com.sellarel.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holder that shows one item of type T; a row that can be tapped tells the
 * {@link OnItemClickListener} its item.
 */
public abstract class MessageViewHolder<T> extends RecyclerView.ViewHolder {

    protected OnItemClickListener listener;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the item in the row. */
    public abstract void bind(T item);

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }
}
