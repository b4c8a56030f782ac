/*
 * Shows one sheet's details as a single list. The first rows are labeled basic-info rows filled
 * from infoMap. They are followed either by result rows from items or by collapsible opinion rows
 * from opinionMap. getItemViewType returns 1 for the label rows, 2 once items has been set and 3
 * otherwise. onCreateViewHolder and onBindViewHolder switch on those same numbers to choose a
 * holder and its data. itemCount is rewritten by whichever of setItems or setOpinions ran last,
 * and setInfo must run before any label row binds because binding reads infoMap directly.
 */
package com.sellarel.cloud.hospital.sheet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisJYSheetDetail;

import java.util.List;
import java.util.Map;

public class SheetItemAdapter extends RecyclerView.Adapter {

    /**
     * Used only by ExpandableHolder to load the arrow drawables when a row is toggled.
     */
    private Context context;

    public SheetItemAdapter(Context context) {
        this.context = context;
        // Until setItems or setOpinions runs, only the five basic-info rows are counted.
        itemCount = BASIC_INFO_LABELS.length;
    }

    /**
     * Each label is both the row title and the key looked up in infoMap, so the map's keys must
     * match these strings exactly.
     */
    public static final String[] BASIC_INFO_LABELS = new String[]{"\u59d3\u540d",
            "\u6027\u522b",
            "\u62a5\u544a\u65f6\u95f4",
            "\u62a5\u544a\u9879\u76ee",
            "\u62a5\u544a\u7ed3\u679c"};

    /**
     * Opinion row i after the basic rows uses entry i as both its title and its opinionMap key, so
     * only two opinion positions can bind.
     */
    public static final String[] CHECK_OPINION_LABELS = new String[]{
            "\u68c0\u67e5\u6240\u89c1",
            "\u68c0\u67e5\u610f\u89c1",
    };

    private Map<String, String> infoMap;
    private Map<String, String> opinionMap;
    private List<HisJYSheetDetail.JYItem> items;

    private int itemCount;

    public void setItems(List<HisJYSheetDetail.JYItem> items) {
        this.items = items;
        // Example: five label rows plus 3 items gives 8 rows, and positions 5 to 7 map to items 0
        // to 2.
        itemCount = BASIC_INFO_LABELS.length + items.size();
        notifyDataSetChanged();
    }

    public void setInfo(Map<String, String> infoMap) {
        this.infoMap = infoMap;
        notifyDataSetChanged();
    }

    public void setOpinions(Map<String, String> opinionMap) {
        this.opinionMap = opinionMap;
        // The count comes from the map's size, while binding indexes CHECK_OPINION_LABELS by
        // position. A map with two entries gives rows 5 and 6, bound to the two labels.
        itemCount = BASIC_INFO_LABELS.length + opinionMap.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 4 are the basic-info rows.
        if (position < BASIC_INFO_LABELS.length) {
            return 1;
        }
        // The choice depends only on whether setItems has ever stored a list, not on position.
        // Once items is non-null, every later row is a result row even if setOpinions also ran.
        if (items != null) {
            return 2;
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View infoView = inflater.inflate(R.layout.item_detail_sheet_info, parent, false);
                return new InfoHolder(infoView);
            case 2:
                View itemView = inflater.inflate(R.layout.item_detail_sheet, parent, false);
                return new JyItemHolder(itemView);
            case 3:
                View expView = inflater.inflate(R.layout.item_detail_sheet_jc, parent, false);
                return new ExpandableHolder(expView);
        }
        // Reached only for a view type outside 1 to 3, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position and matches the holder created for it, because
        // both come from getItemViewType.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                String key = BASIC_INFO_LABELS[position];
                // A label missing from infoMap yields null, so that row shows no value.
                String value = infoMap.get(key);
                ((InfoHolder) holder).bind(key, value);
                break;
            case 2:
                // Example: position 6 binds items.get(1).
                int itemIndex = position - BASIC_INFO_LABELS.length;
                ((JyItemHolder) holder).bind(items.get(itemIndex));
                break;
            case 3:
                // Example: position 5 binds the first opinion label and position 6 the second.
                int opinionIndex = position - BASIC_INFO_LABELS.length;
                key = CHECK_OPINION_LABELS[opinionIndex];
                value = opinionMap.get(key);
                ((ExpandableHolder) holder).bind(key, value);
                break;
        }
    }

    class InfoHolder extends RecyclerView.ViewHolder {
        private String key;
        private String value;
        private TextView nameView;
        private TextView valueView;

        public InfoHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.item_name);
            valueView = (TextView) view.findViewById(R.id.item_value);
        }

        public void bind(String name, String value) {
            this.key = name;
            this.value = value;
            nameView.setText(name);
            valueView.setText(value);
        }
    }

    class ExpandableHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView contentView;

        public ExpandableHolder(View inflate) {
            super(inflate);
            nameView = (TextView) inflate.findViewById(R.id.tv_name);
            contentView = (TextView) inflate.findViewById(R.id.tv_content);
            // The listener is attached once per holder, and bind never resets visibility, so a
            // recycled holder keeps whatever expanded or collapsed state it last had.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visible content view is hidden and gets the right arrow; any other state
                    // is shown and gets the down arrow.
                    if (contentView.getVisibility() == View.VISIBLE) {
                        contentView.setVisibility(View.GONE);
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.arrow_right_color), null);
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.arrow_down), null);

                    }
                }
            });
        }

        public void bind(String name, String content) {
            nameView.setText(name);
            contentView.setText(content);
        }
    }

    class JyItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView indicatorView;
        private TextView unitView;
        private TextView valueView;
        private TextView rangeView;

        private HisJYSheetDetail.JYItem item;

        public JyItemHolder(View inflate) {
            super(inflate);
            nameView = (TextView) inflate.findViewById(R.id.item_name);
            indicatorView = (TextView) inflate.findViewById(R.id.item_indicator);
            valueView = (TextView) inflate.findViewById(R.id.item_value);
            unitView = (TextView) inflate.findViewById(R.id.item_unit);
            rangeView = (TextView) inflate.findViewById(R.id.item_range);
        }

        public void bind(HisJYSheetDetail.JYItem item) {
            this.item = item;
            // The name is trimmed before display; the unit and value are shown as given.
            nameView.setText(item.itemName.trim() );
            indicatorView.setText(computeIndicator());
            unitView.setText(item.unit);
            valueView.setText(item.itemValue);
            // The range is shown after a fixed prefix string, even when computeIndicator could not
            // parse it.
            rangeView.setText("\u53c2\u8003\u8303\u56f4 " + item.itemRange);
        }

        /**
         * Parses itemRange as "from-to" and compares itemValue with it. A value below from gives
         * the down arrow, above to gives the up arrow, and anything within the range (both ends
         * included) gives an empty string. For example, range "3.5-5.5" with value "6.1" returns
         * the up arrow, and value "5.5" returns "".
         */
        private String computeIndicator() {
            if (item.itemRange.isEmpty()) {
                return "";
            }
            // 判断参考范围
            if (!item.itemRange.contains("-")) {
                return "";
            }
            // Splitting on every "-" means a negative lower bound such as "-1-2" gives an empty
            // fo[0]. Parsing that fails, so the catch returns "".
            String[] fo = item.itemRange.split("-");
            // For example "5-" splits to just ["5"], because String.split drops trailing empty
            // strings, so no arrow is shown.
            if (fo.length < 2) {
                return "";
            }
            String fromStr = fo[0];
            String toStr = fo[1];
            try {
                float from = Float.valueOf(fromStr);
                float to = Float.valueOf(toStr);
                float value = Float.valueOf(item.itemValue);
                if (value < from) {
                    // 指向下面的箭头unicode表情
                    return "\u2b07\ufe0f";
                } else if (value > to) {
                    // 指向上面的箭头unicode表情
                    return "\u2b06\ufe0f";
                }
            } catch (Exception e) {
                // Any parsing failure, such as a non-numeric bound or value, shows no arrow
                // instead of failing the bind.
                return "";
            }
            return "";
        }
    }
}
