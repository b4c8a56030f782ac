/*
 * Shows a numbered list of heart-rhythm notes, where each item is a pair of string resource ids:
 * the first is the title, the second its description. Row views are reused through a holder kept
 * as the view tag.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class EcgHeartOddAdapter extends BaseAdapter {

    private Context context;
    private int[][] items;

    public EcgHeartOddAdapter(Context context, int[][] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
        if (items == null)
            return 0;
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] item = items[position];
        OddItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ecg_heart_odd_item, null);
            holder = new OddItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_event);
            holder.description = (TextView) convertView.findViewById(R.id.tv_event_des);
            convertView.setTag(holder);
        } else {
            holder = (OddItemHolder) convertView.getTag();
        }

        // Numbering is one-based, so position 0 shows "1. " before its title.
        holder.title.setText((position + 1) +  ". " + context.getString(item[0]));
        holder.description.setText(context.getString(item[1]));
        return convertView;
    }

    public class OddItemHolder {
        public TextView title;
        public TextView description;
    }

}
