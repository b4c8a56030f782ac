/*
 * Runs a medicine search by category label and keyword, and publishes the matches as a
 * SearchResultEvent on the default EventBus. The request passes through SchedulerTransformer, and
 * its subscription is registered with addSubscription.
 */
package com.sellarel.medication.action;

import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.event.SearchResultEvent;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MedicineSearcher extends SearchActions.SearchAction {

    @Override
    public void search(String label, final String keyword) {

        addSubscription(MedicationRequests.searchMedicineByCategory(label, keyword)
                .compose(SchedulerTransformer.<List<SearchMedicineItem>>schedulerTransformer())
                .subscribe(new rx.functions.Action1<List<SearchMedicineItem>>() {
                    @Override
                    public void call(List<SearchMedicineItem> searchMedicineItems) {
                        // The event's label is always the empty string, not the label passed in.
                        // The cast requires the request to emit an ArrayList; any other List type
                        // throws ClassCastException here.
                        EventBus.getDefault().post(new SearchResultEvent("", keyword, (ArrayList<SearchMedicineItem>) searchMedicineItems));
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // search errors are ignored
                    }
                }));
    }
}
