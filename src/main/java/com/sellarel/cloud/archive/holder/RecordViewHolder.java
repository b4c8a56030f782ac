/*
 * RecyclerView holder whose bind hook takes a position and an item, but is empty here, so it binds
 * nothing unless a subclass overrides it.
 */
package com.sellarel.cloud.archive.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecordViewHolder extends RecyclerView.ViewHolder {
    public RecordViewHolder(View itemView) {
        super(itemView);
    }

    //绑定数据和条目
    public void bind(int position, Object data) {}
}
