/*
 * Base row for medicine search results, keeping the bound medicine and the adapter's click
 * listener in protected fields for subclasses; setMedicine must be called before those fields are
 * used.
 */
package com.sellarel.medication.adapter.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.adapter.SearchMedicineAdapter;

/**
 * @Package: com.sellarel.medication.adapter.search
 * @Description: 药品搜索结果条目视图的基类
 */

abstract public class SearchMedicineViewHolder extends RecyclerView.ViewHolder {

    protected SearchMedicineItem medicine;
    protected SearchMedicineAdapter.OnSearchItemClickListener listener;

    public SearchMedicineViewHolder(View itemView, SearchMedicineAdapter.OnSearchItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    public void setMedicine(SearchMedicineItem medicine) {
        this.medicine = medicine;
    }

    /**
     * Does nothing here; subclasses may override it to act on the stored medicine and listener.
     */
    public void onItemClick(View v) {
    }
}
