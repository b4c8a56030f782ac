/*
 * Implements the SyncActions.SyncAction fetch with the same branching as MedicationFetcher. A
 * group value of "Y", in any case, requests grouped medications and posts a MedicationGroupsEvent.
 * Anything else, null included, requests the flat list and posts a MedicationListEvent.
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

public class MedicationListFetcher extends SyncActions.SyncAction {
	@Override
	public void fetch(final Context context, final Account account, String groupValue) {
		if(groupValue != null && groupValue.equalsIgnoreCase("Y")) {
			// Both branches read the account's access token, so a null account throws before any
			// subscription is added.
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
							// Subscribers to MedicationListEvent receive the list object exactly
							// as the request delivered it.
							EventBus.getDefault().post(new MedicationListEvent(medications));
						}
					}));
		}
	}
}
