/*
 * Wraps an add-medication request as a BaseTask. The constructor keeps an access token and a
 * Medication, and compute hands the token plus eleven medication fields to
 * UrlFormatter.formatAddMedicationUrl and returns its TaskResult.
 */
package com.sellarel.medication.task;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.network.UrlFormatter;

public class AddMedicationTask extends BaseTask {
    private String accessToken;
    private Medication medication;

    public AddMedicationTask(String accessToken, Medication medication) {
        super(0);
        this.accessToken = accessToken;
        this.medication = medication;
    }

    @Override
    protected TaskResult compute(Void... params) {
        return UrlFormatter.getInstance().formatAddMedicationUrl(
                accessToken,
                medication.getMedicineName(),
                medication.getFrequency(),
                medication.getStrSetting(),
                medication.getUnit(),
                medication.isClock(),
                medication.isClock2(),
                medication.getDrugId(),
                medication.getStartTime(),
                medication.getStopTime(),
                medication.getRestNum(),
                medication.getSpecification()
        );
    }
}
