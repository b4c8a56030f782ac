/*
 * Lists sheets, one row each showing sheetClass, checkTime and a text mapped from the state code.
 * Tapping a row hands the sheet bound to it to the registered SheetClickListener. setSheets stores
 * the list, caches its size in count and refreshes; getItemCount returns that cached size. The
 * listener may be set before or after binding, because the click handler reads the field only when
 * the click happens.
 */
package com.sellarel.cloud.hospital.sheet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisSheetInfo;

import java.util.List;

public class SheetListAdapter extends RecyclerView.Adapter {

    private List<HisSheetInfo> sheets;
    /**
     * Cached by setSheets, so later changes to the same list do not show until setSheets is called
     * again.
     */
    private int count;
    private SheetClickListener listener;
    private Context context;

    public SheetListAdapter(Context context) {
        this.context = context;
    }

    public void setSheets(List<HisSheetInfo> sheets) {
        this.sheets = sheets;
        // Reset first so that a null list shows zero rows.
        count = 0;
        if (sheets != null) {
            count = sheets.size();
        }
        notifyDataSetChanged();
    }

    public void setOnSheetClickListener(SheetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sheet, parent, false);
        return new SheetHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SheetHolder) holder).bind(sheets.get(position));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    class SheetHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView stateView;

        /**
         * Holds the sheet from the latest bind; the click handler reads it then, so a recycled row
         * reports its current sheet.
         */
        private HisSheetInfo sheet;

        public SheetHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.sheet_name);
            timeView = (TextView) itemView.findViewById(R.id.sheet_time);
            stateView = (TextView) itemView.findViewById(R.id.sheet_state);
        }

        public void bind(HisSheetInfo sheet) {
            nameView.setText(sheet.sheetClass);
            timeView.setText(sheet.checkTime);
            String state = sheet.state;
            stateView.setText(toStateText(state));
            this.sheet = sheet;
            // Each bind replaces the row's click listener, so only one is active at a time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSheetClick(SheetHolder.this.sheet);
                    }
                }
            });
        }

        /**
         * Maps "0", "1" and "2" to three fixed status strings and any other code to an empty
         * string. Because equals is called on state itself, a null state throws
         * NullPointerException.
         */
        private String toStateText(String state) {
            String result = "";
            if (state.equals("0")) {
                result = "\u51c6\u5907\u4e2d";
            } else if (state.equals("1")) {
                result = "\u5df2\u51fa\u5177";
            } else if (state.equals("2")) {
                result = "\u5df2\u5b8c\u6210";
            }
            return result;
        }
    }

    /**
     * Implemented by the screen that hosts the list to react to a tapped sheet.
     */
    public interface SheetClickListener {
        void onSheetClick(HisSheetInfo sheet);
    }
}
