/*
 * Shows medicine rows in a RecyclerView, all sharing one view type held by the adapter. The type
 * picks the holder: 1001 gives a CommonMedicineViewHolder with name, specification, maker and an
 * instruction link, and any other value gives a RecentMedicineViewHolder with just the name. Both
 * holders receive the click listener at creation and report taps with the bound
 * SearchMedicineItem; the common holder's instruction text opens ActivityWebView with the item's
 * URL instead.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.ActivityWebView;
import com.sellarel.medication.R;
import com.sellarel.medication.adapter.search.SearchMedicineViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchMedicineAdapter extends RecyclerView.Adapter {

    private Context context;
    private int viewType;
    private List<SearchMedicineItem> items = new ArrayList<>();

    public SearchMedicineAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SearchMedicineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Every value other than 1001 falls to the recent-medicine layout; the listener field is read
     * here, so setClickListener must come before holders are created.
     */
    public SearchMedicineViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 1001：常用药品条目样式
        if (viewType == 1001)
            return new CommonMedicineViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_medication_add_common, null), clickListener);
        else
            return new RecentMedicineViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_medication_search_recent, null), clickListener);
    }

    public void bindItemViewHolder(SearchMedicineViewHolder holder, int position) {
        holder.setMedicine(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Same type for every position, so the stored type sets the layout for all rows at once.
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<SearchMedicineItem> items) {
        // Null or empty input is ignored, so an empty result leaves the previous rows on screen;
        // otherwise the items are copied into the adapter's own list.
        if (items == null || items.size() == 0)
            return;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setViewType(int itemType) {
        // Does not notify the adapter; rows already on screen are not rebuilt by this call alone.
        this.viewType = itemType;
    }

    private OnSearchItemClickListener clickListener;

    public void setClickListener(OnSearchItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSearchItemClickListener {
        void onItemClick(SearchMedicineItem item);
    }

    private class CommonMedicineViewHolder extends SearchMedicineViewHolder implements View.OnClickListener {
        private TextView nameText, specText, companyText, instructionText;

        public CommonMedicineViewHolder(View itemView, OnSearchItemClickListener listener) {
            super(itemView, listener);
            // onItemClick serves as the setup step here: after the superclass version it finds the
            // child views and registers this holder for taps on the row and the instruction text.
            onItemClick(itemView);
        }

        @Override
        public void onItemClick(View view) {
            super.onItemClick(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            specText = (TextView) view.findViewById(R.id.tv_spec);
            companyText = (TextView) view.findViewById(R.id.tv_company);
            instructionText = (TextView) view.findViewById(R.id.tv_instruction);
            instructionText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setMedicine(SearchMedicineItem medicine) {
            super.setMedicine(medicine);
            nameText.setText(medicine.getName());
            specText.setText(String.format(Locale.CHINA, itemView.getResources().getString(R.string.specification_with_colon_value), medicine.getSpecification()));
            companyText.setText(medicine.getFactory());
        }

        @Override
        public void onClick(View v) {
            // The instruction text is checked first; the row root is matched by comparing ids, and
            // a tap on any other view does nothing.
            if (v.getId() == R.id.tv_instruction) {
                ActivityWebView.start(itemView.getContext(), medicine.getUrl());
            } else if (v.getId() == itemView.getId()) {
                listener.onItemClick(medicine);
            }
        }
    }

    private class RecentMedicineViewHolder extends SearchMedicineViewHolder implements View.OnClickListener {
        private TextView nameText;

        public RecentMedicineViewHolder(View itemView, OnSearchItemClickListener listener) {
            super(itemView, listener);
            // Same setup call as the common holder, with a single name view.
            onItemClick(itemView);
        }

        @Override
        public void onItemClick(View view) {
            super.onItemClick(view);
            itemView.setOnClickListener(this);
            nameText = (TextView) view.findViewById(R.id.tv_recent_medication_name);
        }

        @Override
        public void setMedicine(SearchMedicineItem medicine) {
            super.setMedicine(medicine);
            nameText.setText(medicine.getName());
        }

        @Override
        public void onClick(View v) {
            // Any tap on the row reports the bound item; the listener must be non-null.
            listener.onItemClick(medicine);
        }
    }
}
