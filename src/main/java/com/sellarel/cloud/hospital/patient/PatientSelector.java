/*
 * Loads the patients linked to the account's phone number, keeps track of which one is selected,
 * and reports changes through three listener callbacks. On the first load with no selection, the
 * default patient is reported through onPatientSelected. A choice made in the picker dialog is
 * reported through onPatientPicked. Refreshed data for the current patient, or a newly added
 * patient, is reported through onPatientChanged. An empty list, or the dialog's add entry, opens
 * HisPatientActivity with request code 1003. The host must forward onActivityResult here so that a
 * patient added there is reported and the list is fetched again.
 */
package com.sellarel.cloud.hospital.patient;

import android.app.Activity;
import android.content.Intent;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.widget.ChoiceDialog;

public class PatientSelector {
    private BaseActivity activity;
    private Account account;
    private HisPatientList hisPatientList;
    private HisPatientList.Patient selectedPatient;
    private OnPatientChangeListener listener;
    /**
     * A one-shot flag that fetchPatients checks after the list arrives, then clears.
     */
    private boolean showPickerAfterLoad = false;

    public interface OnPatientChangeListener {
        void onPatientSelected(HisPatientList.Patient patient);
        void onPatientPicked(HisPatientList.Patient patient);
        void onPatientChanged(HisPatientList.Patient patient);
    }

    public PatientSelector(BaseActivity activity, Account account, OnPatientChangeListener listener) {
        this.activity = activity;
        this.account = account;
        this.listener = listener;
    }

    public void refresh() {
        fetchPatients();
    }

    /**
     * The flag must be set before the fetch, because the response callback reads it.
     */
    public void refreshAndShow(boolean show) {
        showPickerAfterLoad = show;
        refresh();
    }

    public void showPatientPicker() {
        // Without loaded patients there is nothing to choose from, so the user is sent straight to
        // the patient manager.
        if (hisPatientList == null || hisPatientList.isEmpty()) {
            openPatientManager();
            return;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(activity, 0, 0, "请选择就诊人", "确定", "取消");
        // Preselects the last patient marked isDefault == 1, or the first row if none is marked.
        int defaultSelected = 0;
        int i = 0;
        int count = hisPatientList.patientList.size();
        // An extra "add patient" entry is offered while fewer than five patients are bound
        int patients = count >= 5 ? 0 : 1;
        String[] values = new String[count + patients];
        for (HisPatientList.Patient bean : hisPatientList.patientList) {
            if (bean.isDefault == 1) {
                defaultSelected = i;
            }
            values[i++] = bean.name;
        }
        if (patients > 0) {
            values[i++] = activity.getResources().getString(R.string.patient_add_patient);
        }
        choiceDialog.setItems(values, defaultSelected);
        choiceDialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onChoiceSelected(int which) {
                // The count is read again when the user chooses, so any index at or past it (the
                // add entry) opens the manager instead of indexing the list.
                int count = (hisPatientList == null || hisPatientList.isEmpty()) ? 0 : hisPatientList.patientList.size();
                if (which >= count) {
                    openPatientManager();
                } else {
                    HisPatientList.Patient patient = hisPatientList.patientList.get(which);
                    notifyPicked(patient);
                }
            }
        });
        choiceDialog.show();
    }

    private void fetchPatients() {
        activity.addSubscription(HospitalService.getPatients(account.getPhone())
                .subscribe(new ProgressSubScribe(activity) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((HisPatientList) o);
                    }

                    public void handleResult(HisPatientList hisPatientList) {
                        super.onNext(hisPatientList);
                        PatientSelector.this.hisPatientList = hisPatientList;
                        // Once notifySelected stores a default patient, later rows go through the
                        // id-matching branch instead, so only one default is announced per load.
                        for (HisPatientList.Patient bean : PatientSelector.this.hisPatientList.patientList) {
                            if (selectedPatient != null && selectedPatient.id.equals(bean.id)) {
                                notifyChanged(bean);
                            }
                            if (selectedPatient == null && bean.isDefault == 1) {
                                notifySelected(bean);
                            }
                        }
                        // The picker opens only after the list has been stored, so it never shows
                        // stale or missing data.
                        if (showPickerAfterLoad) {
                            showPatientPicker();
                            showPickerAfterLoad = false;
                        }
                    }
                }));
    }

    /**
     * selectedPatient is updated only when a listener is set, so with no listener every load tries
     * the default again.
     */
    private void notifySelected(HisPatientList.Patient patient) {
        if (listener != null) {
            listener.onPatientSelected(patient);
            selectedPatient = patient;
        }
    }

    private void notifyPicked(HisPatientList.Patient patient) {
        if (listener != null) {
            listener.onPatientPicked(patient);
            selectedPatient = patient;
        }
    }

    private void notifyChanged(HisPatientList.Patient patient) {
        if (listener != null) {
            listener.onPatientChanged(patient);
            selectedPatient = patient;
        }
    }

    private void openPatientManager() {
        // Request code 1003 must match the case handled in onActivityResult.
        HisPatientActivity.start(activity, account, 1003);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1003:
                if (data == null) {
                    return;
                }
                // The manager returns the new patient under the "NEW_PATIENT" extra; it is
                // reported first, then the list is reloaded to include it.
                HisPatientList.Patient patient = (HisPatientList.Patient) data.getSerializableExtra("NEW_PATIENT");
                if (patient != null) {
                    notifyChanged(patient);
                    fetchPatients();
                }
        }

    }
}
