/*
 * Backs a RecyclerView list of popup menu entries. setItems stores an array of PopItem and
 * refreshes the list, each row shows its text in blue when selected and black otherwise, and a tap
 * reports the row's position to the PopMenu listener. The listener is copied into each holder at
 * bind time, so call setListener before rows are bound, or refresh after it.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

class PopWindowAdapter extends RecyclerView.Adapter<PopWindowAdapter.ItemHolder> {

    /**
     * Selection can change through setSelected, but the adapter reads it again only when rows are
     * rebound.
     */
    static class PopItem {
        private String text;
        private boolean selected;

        public PopItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public String getText() {
            return this.text;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;

        public PopMenu.OnPopItemClickListener listener;

        /**
         * Set on every bind, so a recycled holder reports the position of the row it currently
         * shows.
         */
        public int position;

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        public ItemHolder(View itemView) {
            super(itemView);
            // The item layout must contain a TextView with id tv; the holder itself handles clicks
            // on the whole row.
            textView = (TextView) itemView.findViewById(R.id.tv);
            itemView.setOnClickListener(this);
        }
    }


    private Context context;
    private PopItem[] items;
    private PopMenu.OnPopItemClickListener listener;

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    public void setListener(PopMenu.OnPopItemClickListener listener) {
        this.listener = listener;
    }

    public PopWindowAdapter(Context context) {
        this.context = context;
    }

    /**
     * The array is stored as given, so later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void setItems(PopItem[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ItemHolder newHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.pop_window_item, parent, false));
        return holder;
    }

    public void bindHolder(ItemHolder holder, int position) {
        holder.textView.setText(items[position].getText());
        holder.textView.setTextColor(Color.parseColor(items[position].isSelected() ? "#0D9DF0" : "#000000"));
        holder.listener = listener;
        holder.position = position;
    }


    @Override
    public int getItemCount() {
        // A null array, as before the first setItems, gives an empty list.
        if (items == null)
            return 0;
        return items.length;
    }
}
