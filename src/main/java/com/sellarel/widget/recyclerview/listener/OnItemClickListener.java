package com.sellarel.widget.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A tap on a row (or on a view inside it) of a RecyclerView; holder may be null. */
public interface OnItemClickListener {

    void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
}
