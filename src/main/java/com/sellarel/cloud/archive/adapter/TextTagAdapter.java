/*
 * Renders each string of the tag list as its own view inflated from tag_view_layout and cast to
 * TextView, so that layout's root must be a TextView; a new view is built for each position.
 */
package com.sellarel.cloud.archive.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class TextTagAdapter extends TagAdapter<String> {
    public TextTagAdapter(List<String> datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_view_layout, parent, false);
        textView.setText(s);
        return textView;
    }
}
