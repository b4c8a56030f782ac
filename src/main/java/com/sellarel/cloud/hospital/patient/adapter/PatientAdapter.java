/*
 * Backs a RecyclerView that lists bound patients and, while fewer than five are bound, an extra
 * row for adding a patient. setPatients computes the row counts and refreshes the list.
 * getItemViewType uses patientCount to tell patient rows (type 1) from the add row (type 2), and
 * onCreateViewHolder and onBindViewHolder pick the holder from that type. Clicks on either kind of
 * row go to the OnPatientActionListener, if one is set.
 */
package com.sellarel.cloud.hospital.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisPatientList;

import java.util.List;

public class PatientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPatientActionListener {
        void onPatientClicked(HisPatientList.Patient patient);
        void onAddClicked();
    }

    private Context context;
    private List<HisPatientList.Patient> patients;
    /**
     * The total row count: patients plus at most one add row.
     */
    private int itemCount;
    /**
     * The number of real patient rows; positions below it are patients, and it also feeds the
     * remaining-slots note.
     */
    private int patientCount;
    private OnPatientActionListener listener;

    public PatientAdapter(Context context) {
        this.context = context;
    }

    public void setPatients(List<HisPatientList.Patient> patientList) {
        this.patients = patientList;
        itemCount = 0;
        patientCount = 0;
        if (patients != null) {
            patientCount = patients.size();
            // An "add patient" row is appended while fewer than five patients are bound
            itemCount = patients.size() >= 5 ? patients.size() : patients.size() + 1;
        } else {
            patientCount = 0;
            // A null list still shows the add row, so the user can bind a first patient.
            itemCount = 1;
        }
        notifyDataSetChanged();
    }

    public void setOnPatientActionListener(OnPatientActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With patientCount 3, positions 0 to 2 are type 1 and position 3 is type 2.
        return position < patientCount ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_patient_brief, parent, false);
                return new PatientViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_patient_add, parent, false);
                return new AddPatientViewHolder(view);
        }
        // Only types 1 and 2 are ever returned by getItemViewType, so this fallback is not
        // reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PatientViewHolder) {
            // Patient holders sit only at positions below patientCount, so the index is always in
            // range.
            HisPatientList.Patient patient = patients.get(position);
            ((PatientViewHolder)holder).bind(patient);
        } else {
            ((AddPatientViewHolder)holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class PatientViewHolder extends RecyclerView.ViewHolder {
        /**
         * The patient is kept on the holder so that a recycled row's click reports the patient it
         * is currently bound to.
         */
        private HisPatientList.Patient patient;
        private TextView nameView;
        private TextView defaultView;

        public PatientViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.patient_item_name);
            defaultView = itemView.findViewById(R.id.patient_default);
        }

        public void bind(HisPatientList.Patient patient) {
            this.patient = patient;
            nameView.setText(patient.name);
            defaultView.setVisibility(patient.isDefault == 1 ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPatientClicked(PatientViewHolder.this.patient);
                    }
                }
            });
        }
    }

    class AddPatientViewHolder extends RecyclerView.ViewHolder {

        private TextView noteView;

        public AddPatientViewHolder(View itemView) {
            super(itemView);
            noteView = itemView.findViewById(R.id.patient_add_note);
        }

        public void bind() {
            // Shows how many more patients can be bound: with 3 bound the note says 2 remain, and
            // with a null list it says 5.
            int advice = 5 - patientCount;
            noteView.setText("还可绑定"+advice+"人");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                }
            });
        }
    }
}
