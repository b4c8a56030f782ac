package com.sellarel.widget.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The plain row holder of the widget adapters. */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
