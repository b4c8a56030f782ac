/*
 * Carries grouped medication lists, one inner list per group, from the fetchers to EventBus
 * subscribers; the list is stored as passed.
 */
package com.sellarel.medication.event;

import com.sellarel.mcloud.data.bean.dbtable.Medication;

import java.util.List;

public class MedicationGroupsEvent {

    private List<List<Medication>> groups;

    public MedicationGroupsEvent(List<List<Medication>> groups) {
        this.groups = groups;
    }

    public List<List<Medication>> getGroups() {
        return groups;
    }
}
