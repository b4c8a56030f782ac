/*
 * Carries one medicine search result to EventBus subscribers: the searched keyword and the matched
 * items, each stored as passed.
 */
package com.sellarel.medication.event;

import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;

import java.util.ArrayList;

public final class SearchResultEvent {

    /**
     * label is stored but has no getter, so subscribers cannot read it.
     */
    private String label;
    private String keyword;
    private ArrayList<SearchMedicineItem> items;

    public SearchResultEvent(String label, String keyword, ArrayList<SearchMedicineItem> items) {
        this.label = label;
        this.keyword = keyword;
        this.items = items;
    }

    public ArrayList<SearchMedicineItem> getItems() {
        return items;
    }

    public String getKeyword() {
        return keyword;
    }
}
