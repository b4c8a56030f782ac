/*
 * Holds a row that shows a search-result description with its first and last characters removed.
 */
package com.sellarel.medication.adapter.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellarel.medication.R;

/**
 * @Package: com.sellarel.medication.adapter.search
 * @Description: 搜索结果描述视图
 */

public class SearchHintViewHolder extends RecyclerView.ViewHolder {

    private TextView descView;

    public SearchHintViewHolder(View itemView) {
        super(itemView);
        this.descView = (TextView) itemView.findViewById(R.id.tv_des);

    }

    // 去掉首尾各一个字符后显示
    public void setDesc(String desc) {
        // Example: "[abc]" shows "abc"; text shorter than two characters makes substring throw.
        this.descView.setText(desc.substring(1,desc.length()-1));
    }

}
