/*
 * Lists the medications currently taken, one row each, with name, specification, a dose-frequency
 * sentence, remaining quantity and an icon for the unit. setMedications copies a list in and
 * redraws; onCreateViewHolder builds a MedicationViewHolder per row and onBindViewHolder hands it
 * the Medication at that position. The sentence is picked by a switch on the frequency code, with
 * a second choice on the result of MedicationAddPlanItem.isSettingAllDosesSame, and built by one
 * of the formatter classes from the doses and weekdays parsed from the setting. Row taps go to the
 * MedicationClickListener each holder received when it was created.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.R;
import com.sellarel.medication.format.AsNeededFormatter;
import com.sellarel.medication.format.CourseFormatter;
import com.sellarel.medication.format.CycleFormatter;
import com.sellarel.medication.format.DailyOnceFormatter;
import com.sellarel.medication.format.FourTimesDailyFormatter;
import com.sellarel.medication.format.FourTimesDailySameFormatter;
import com.sellarel.medication.format.IntervalDaysFormatter;
import com.sellarel.medication.format.ThreeTimesDailyFormatter;
import com.sellarel.medication.format.ThreeTimesDailySameFormatter;
import com.sellarel.medication.format.ThreeWeekdaySameFormatter;
import com.sellarel.medication.format.TwoWeekdayFormatter;
import com.sellarel.medication.format.TwoWeekdaySameFormatter;
import com.sellarel.medication.format.UsageDetailFormatter;
import com.sellarel.medication.format.UsageFrequencyFormatter;
import com.sellarel.medication.format.UsageIntervalFormatter;
import com.sellarel.medication.format.UsageSummaryFormatter;
import com.sellarel.medication.helper.MedicationAlarmHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurrentMedicationRecyclerViewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Medication> medications = new ArrayList<>();

    public CurrentMedicationRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come only from createItemViewHolder, so this cast holds.
        bindItemViewHolder((MedicationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MedicationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The listener is read from the field at this moment, so setClickListener must run before
        // the RecyclerView creates its holders; holders made earlier keep the old value, and a
        // null one fails at the first tap.
        return new MedicationViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_home_current_medication, null), clickListener);
    }

    public void bindItemViewHolder(MedicationViewHolder holder, int position) {
        holder.bind(this.medications.get(position));
    }

    @Override
    public int getItemCount() {
        return medications.size();
    }

    private MedicationClickListener clickListener;

    public void setClickListener(MedicationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches the row's views once at construction and registers itself as the row's click handler,
     * so each bind only sets text and images.
     */
    protected class MedicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText, specText, frequencyText, restText, notTakenText;
        private MedicationClickListener clickListener;
        private ImageView iconView;
        private String[] frequencyLabels;
        private int[]    frequencyValues;

        /**
         * Last bound item; the click handler reports this one, so it changes whenever the holder
         * is recycled onto another row.
         */
        private Medication medication;

        public MedicationViewHolder(View itemView, MedicationClickListener clickListener) {
            super(itemView);
            bindViews(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView) {
            frequencyValues=itemView.getResources().getIntArray(R.array.ia_medication_add_frequency);
            frequencyLabels=itemView.getResources().getStringArray(R.array.sa_medication_add_frequency_1);
            nameText = (TextView) itemView.findViewById(R.id.tv_medication_name);
            specText = (TextView) itemView.findViewById(R.id.tv_specification);
            frequencyText = (TextView) itemView.findViewById(R.id.tv_frequency);
            restText = (TextView) itemView.findViewById(R.id.tv_rest);
            notTakenText = (TextView) itemView.findViewById(R.id.tv_not_be_took);
            iconView = (ImageView) itemView.findViewById(R.id.iv_medicine_icon);
        }

        public void bind(Medication data) {
            this.medication = data;
            nameText.setText(data.getMedicineName());
            // Specification is inserted into a string template with a fixed Locale.CHINA, so
            // formatting does not follow the device locale.
            specText.setText(String.format(Locale.CHINA, itemView.getResources().getString(R.string.specification_with_colon_value), data.getSpecification()));

            // All three arrays come from the same setting; the branches below read doses and weeks
            // by index, so the setting must hold as many entries as the chosen frequency uses (up
            // to four doses or three weekdays), or an ArrayIndexOutOfBoundsException escapes the
            // bind.
            int opts[]=MedicationAddPlanItem.isSettingAllDosesSame(data.getSetting());
            String[] doses=MedicationAddPlanItem.obtainAllDose(data.getSetting());
            int[] weeks=MedicationAddPlanItem.obtainAllWeek(data.getSetting());
            // Weekday names are indexed from zero, while the week numbers from the setting start
            // at one.
            String[] weekList = itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks_1);
            //判断服药频率，并进行显示（opts[1] 为 20 表示各次剂量相同）
            switch (data.getFrequency()) {
                // A frequency code without a case leaves frequencyText as it is, so a recycled
                // holder keeps the text from its previous bind.
                case 1:
                    frequencyText.setText(new DailyOnceFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;
                case 2:
                    // For codes 2, 3, 4, 14 and 15, opts[1] equal to 20 selects a formatter given
                    // only doses[0]; any other value selects one that takes each dose separately.
                    if(opts[1]==20){
                        frequencyText.setText(new UsageFrequencyFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    }else{
                        frequencyText.setText(new UsageSummaryFormatter().format(itemView.getContext(), doses[0], doses[1], data.getUnit()));
                    }
                    break;
                case 3:
                    if(opts[1]==20){
                        frequencyText.setText(new ThreeTimesDailySameFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    }else{
                    frequencyText.setText(new ThreeTimesDailyFormatter().format(itemView.getContext(), doses[0], doses[1], doses[2], data.getUnit()));
                    }
                    break;
                case 4:
                    if(opts[1]==20){
                        frequencyText.setText(new FourTimesDailySameFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    }else{
                    frequencyText.setText(new FourTimesDailyFormatter().format(itemView.getContext(), doses[0], doses[1], doses[2], doses[3], data.getUnit()));
                    }
                    break;
                case 5:
                    frequencyText.setText(new AsNeededFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;
                case 13:
                    frequencyText.setText(new UsageIntervalFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;
                case 14:
                    if(opts[1]==20){
                        frequencyText.setText(new TwoWeekdaySameFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    }else{
                    // Week numbers are shifted down by one to index weekList: a week value of 3
                    // selects weekList[2], the third name in the array, while a value of 0 throws.
                    frequencyText.setText(new TwoWeekdayFormatter().format(itemView.getContext(), weekList[weeks[0]-1], doses[0], weekList[weeks[1]-1], doses[1], data.getUnit()));
                    }
                    break;
                case 15:
                    if(opts[1]==20){
                        frequencyText.setText(new ThreeWeekdaySameFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    }else{
                    // Same one-based weekday lookup as the two-weekday case, for three weekday and
                    // dose pairs.
                    frequencyText.setText(new UsageDetailFormatter().format(itemView.getContext(), weekList[weeks[0]-1], doses[0], weekList[weeks[1]-1], doses[1], weekList[weeks[2]-1], doses[2], data.getUnit()));
                    }
                    break;
                case 16:
                    frequencyText.setText(new CourseFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;
                case 17:
                    frequencyText.setText(new CycleFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;
                case 18:
                    frequencyText.setText(new IntervalDaysFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;

            }

            // The remaining amount is passed through MedicationAlarmHelper.formatFloat before
            // going into the template, followed by the unit.
            restText.setText(String.format(Locale.CHINA, itemView.getResources().getString(R.string.medication_left_cur_text_1), MedicationAlarmHelper.formatFloat(data.getRestNum()), data.getUnit()));
            // The not-taken label shows only while getStart() is false.
            notTakenText.setVisibility(data.getStart() ? View.GONE : View.VISIBLE);
            // The icon resource is chosen from the dose unit by MedicationAlarmHelper.
            iconView.setImageResource(MedicationAlarmHelper.getDoseUnitIcon(itemView.getContext(), data.getUnit()));
        }

        @Override
        public void onClick(View v) {
            // Reports the medication from the most recent bind; the listener must be non-null.
            clickListener.onMedicationClick(medication);
        }
    }

    /**
     * Null input is ignored and the previous rows stay on screen. Otherwise the list is
     * replaced and all rows redrawn; items are copied into the adapter's list, so later adds or
     * removes on the caller's list do not reach it.
     */
    public void setMedications(List<Medication> medications) {
        if (medications == null)
            return;
        this.medications.clear();
        this.medications.addAll(medications);
        notifyDataSetChanged();
    }

    /**
     * Receives the Medication of the tapped row.
     */
    public interface MedicationClickListener {
        void onMedicationClick(Medication medication);
    }
}
