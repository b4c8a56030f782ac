package com.sellarel.medication.event;

import com.sellarel.mcloud.data.bean.dbtable.Medication;

/**
 * Posted with the medication the account already takes, loaded to be adjusted.
 */
public class MedicationEvent {

    private final Medication medication;

    public MedicationEvent(Medication medication) {
        this.medication = medication;
    }

    public Medication getMedication() {
        return medication;
    }
}
