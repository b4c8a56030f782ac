/*
 * Carries the flat medication list from a fetcher to EventBus subscribers; the constructor keeps
 * the given list reference without copying it.
 */
package com.sellarel.medication.event;

import com.sellarel.mcloud.data.bean.dbtable.Medication;

import java.util.List;

public class MedicationListEvent {

    private List<Medication> medications;

    public MedicationListEvent(List<Medication> medications) {
        this.medications = medications;
    }

    public List<Medication> getMedications() {
        return medications;
    }
}
