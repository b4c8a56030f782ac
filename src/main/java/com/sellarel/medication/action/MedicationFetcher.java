/*
 * Loads an account's medications and publishes them on the default EventBus instead of returning
 * them: the grouped query posts a MedicationGroupsEvent and the flat query posts a
 * MedicationListEvent. Each request's subscription is handed to addSubscription, and a
 * ProgressSubScribe built from the given context receives the result.
 */
package com.sellarel.medication.action;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.medication.event.MedicationGroupsEvent;
import com.sellarel.medication.event.MedicationListEvent;
import com.sellarel.medication.remote.MedicationRepository;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.rx.ProgressSubScribe;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MedicationFetcher extends FetchActions.FetchAction {
    @Override
    public void fetch(final Context context, Account account, String groupValue) {

        // Only "Y", in any letter case, selects the grouped query; null, empty or any other value
        // takes the flat branch.
        if (groupValue != null && groupValue.equalsIgnoreCase("Y")) {
            // account must be non-null, because its access token is read before either request
            // starts.
            addSubscription(MedicationRepository.getInstance().searchGroupedMedications(account.getAccessToken())
                    .subscribe(new ProgressSubScribe<List<List<Medication>>>(context) {
                        @Override
                        public void onResult(List<List<Medication>> groupedMedications) {
                            EventBus.getDefault().post(new MedicationGroupsEvent(groupedMedications));
                        }
                    }));
        } else {
            addSubscription(MedicationRepository.getInstance().searchMedications(account.getAccessToken())
                    .subscribe(new ProgressSubScribe<List<Medication>>(context) {
                        @Override
                        public void onResult(List<Medication> medications) {
                            EventBus.getDefault().post(new MedicationListEvent(medications));
                        }
                    }));
        }
    }
}
