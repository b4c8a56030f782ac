/*
 * Base for time-grid rows: it holds the listener that subclasses call with a slot index and a
 * period.
 */
package com.sellarel.subscribe.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SelectableViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so subclasses here can call it; it may be null, which they check.
     */
    ItemClickListener listener;

    public SelectableViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    /**
     * Does nothing here; TimeSlotViewHolder overrides it to repaint its slots.
     */
    public void updateStates(boolean[] available, boolean[] selected, boolean[] active, int period) {
    }


    public interface ItemClickListener {
        void onItemClick(int index, int period);
    }
}
