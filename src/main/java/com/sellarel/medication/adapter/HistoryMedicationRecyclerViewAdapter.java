/*
 * Lists past medication records in a RecyclerView, where each row stands for one group of
 * Medication entries and shows only the group's first entry. A row carries the period from start
 * to stop time, the duration in days, name, specification and a dose-frequency sentence. The
 * sentence comes from a switch on the frequency code, with a second choice on
 * MedicationAddPlanItem.isSettingAllDosesSame, handing doses and weekday names parsed from the
 * setting to one of the formatter classes. Binding runs inside a try block, so bad data blanks a
 * row rather than letting an exception out of the bind.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.util.Log;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryMedicationRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context           context;
    /**
     * One entry per row; the inner lists belong to the caller, and only index 0 of each is
     * displayed.
     */
    private List<List<Medication>> historyGroups = new ArrayList<>();

    public HistoryMedicationRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come only from createItemViewHolder, so this cast holds.
        bindItemViewHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HistoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // No click listener is attached to these rows.
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_home_history_medication, null));
    }

    public void bindItemViewHolder(HistoryViewHolder holder, int position) {
        // An empty group, or any exception thrown while binding, is logged and the row is cleared.
        try {
            // get(0) on an empty group throws IndexOutOfBoundsException, which lands in the catch
            // block below.
            holder.bind(historyGroups.get(position).get(0));
        } catch (Exception e) {
            Log.e("HistoryMedication", "Failed to bind history row " + position, e);
            // All five texts are blanked so a recycled holder does not keep values from the row it
            // showed before.
            holder.periodText.setText("");
            holder.ongoingText.setText("");
            holder.nameText.setText("");
            holder.specText.setText("");
            holder.frequencyText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Counts groups, not Medication entries.
        return historyGroups.size();
    }

    /**
     * Null input is ignored and the old groups stay. Otherwise the groups are replaced
     * and all rows redrawn; the inner lists are kept by reference, so changes to them show at the
     * next bind.
     */
    public void setHistoryGroups(List<List<Medication>> dataGroup) {
        if (dataGroup == null)
            return;
        historyGroups.clear();
        historyGroups.addAll(dataGroup);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's five text views once at construction; bind fills them from one Medication.
     */
    protected class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView periodText, ongoingText, nameText, specText, frequencyText;
        private String[] frequencyLabels;
        private int[]    frequencyValues;


        public HistoryViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            frequencyValues=itemView.getResources().getIntArray(R.array.ia_medication_add_frequency);
            frequencyLabels=itemView.getResources().getStringArray(R.array.sa_medication_add_frequency_1);
            periodText = (TextView) itemView.findViewById(R.id.tv_period);
            ongoingText = (TextView) itemView.findViewById(R.id.tv_ongoing);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            specText = (TextView) itemView.findViewById(R.id.tv_spec);
            frequencyText = (TextView) itemView.findViewById(R.id.tv_freq);
        }

        /**
         * Period and duration are set first, so if a later step throws, the catch block in
         * bindItemViewHolder blanks them again.
         */
        public void bind(Medication data) {
            // Start and stop times fill one template in that order and getDays fills the duration
            // template, both under a fixed Locale.CHINA regardless of device locale.
            periodText.setText(String.format(Locale.CHINA, itemView.getResources().getString(R.string.medication_main_history_item_period), data.getStartTime(), data.getStopTime()));
            ongoingText.setText(String.format(Locale.CHINA, itemView.getResources().getString(R.string.duration_text_with_colon_value), data.getDays()));
            nameText.setText(data.getMedicineName());
            specText.setText(String.format(Locale.CHINA, itemView.getResources().getString(R.string.specification_with_colon_value), data.getSpecification()));

            // All three arrays come from the same setting. The branches read up to four doses and
            // three week numbers by index; a shorter setting throws, and bindItemViewHolder
            // catches that and blanks the row.
            int opts[]=MedicationAddPlanItem.isSettingAllDosesSame(data.getSetting());
            String[] doses=MedicationAddPlanItem.obtainAllDose(data.getSetting());
            int[] weeks=MedicationAddPlanItem.obtainAllWeek(data.getSetting());
            // Weekday names are zero-based while stored week numbers start at one, hence the minus
            // one in the weekday cases.
            String[] weekList = itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks_1);
            //判断服药频率，并进行显示（opts[1] 为 20 表示各次剂量相同）
            switch (data.getFrequency()) {
                // A frequency code without a case leaves frequencyText unchanged; only the catch
                // path in bindItemViewHolder clears it.
                case 1:
                    frequencyText.setText(new DailyOnceFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    break;
                case 2:
                    // For codes 2, 3, 4, 14 and 15, opts[1] equal to 20 selects the formatter
                    // given only doses[0]; any other value selects the one that takes each dose
                    // separately.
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
                        // Example: weeks {2, 5} picks weekList[1] and weekList[4], paired in order
                        // with doses[0] and doses[1].
                        frequencyText.setText(new TwoWeekdayFormatter().format(itemView.getContext(), weekList[weeks[0]-1], doses[0], weekList[weeks[1]-1], doses[1], data.getUnit()));
                    }
                    break;
                case 15:
                    if(opts[1]==20){
                        frequencyText.setText(new ThreeWeekdaySameFormatter().format(itemView.getContext(), doses[0], data.getUnit()));
                    }else{
                        // Three weekday and dose pairs with the same one-based to zero-based
                        // shift; a week value of 0 gives index -1 and throws into the catch block.
                        frequencyText.setText(new UsageDetailFormatter().format(itemView.getContext(), weekList[weeks[0]-1], doses[0], weekList[weeks[1]-1], doses[1],  weekList[weeks[2]-1], doses[2], data.getUnit()));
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
        }
    }
}
