/*
 * Backs a list of medication reminder rows, each showing a time, a dose, a weekday or dose
 * ordinal, and one dose unit shared by every row. Holders write edits straight into the
 * MedicationAddPlanItem objects held in the adapter's list, which getItems hands back as the live
 * list. Changing the first row's time shifts every later row by the same number of minutes.
 * Confirming a unit replaces the adapter-wide unit, rebinds all rows and reports the unit to the
 * listener. The list starts empty, so rows only appear after setPlanItems.
 */
package com.sellarel.medication.adapter;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.R;
import com.sellarel.medication.base.DoseTextWatcher;
import com.sellarel.medication.helper.PickerDialogs;
import com.sellarel.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Package: com.sellarel.medication.adapter
 * @Description: 服药方案添加适配器
 */

public class MedicationPlanAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows and to build the unit dialog and read its string array.
     */
    private Context context;
    /**
     * The adapter's own list: setPlanItems copies into it, and holders change its elements in
     * place.
     */
    private List<MedicationAddPlanItem> items = new ArrayList<>();
    /**
     * One unit for the whole plan, written into every row's unit view on bind.
     */
    private String unit = "";
    UnitChangeListener listener;
    /**
     * Gates the listener call in notifyPlanChanged; it becomes true after a non-null unit arrives
     * through setPlanItems or the unit dialog, and nothing here resets it.
     */
    boolean dirty = false ;

    public interface UnitChangeListener{
          void onUnitSelected(String unit);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PlanItemViewHolder.
        bindPlanItemViewHolder((PlanItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlanItemViewHolder(parent, viewType);
    }

    public MedicationPlanAdapter(Context context, UnitChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPlanItems(List<MedicationAddPlanItem> items, String unit) {
        // An empty list returns before clearing, so the previous rows and unit stay shown.
        if (CollectionUtil.isEmpty(items)) return;
        this.items.clear();
        this.items.addAll(items);
        this.unit = unit;
        // A null unit is still stored, and rows then show empty unit text, but it does not mark
        // the adapter dirty.
        if(unit!=null){
            dirty = true;
        }

        notifyDataSetChanged();
    }

    public List<MedicationAddPlanItem> getItems() {
        // Returns the internal list itself, so callers see every edit made through the rows.
        return items;
    }

    public PlanItemViewHolder createPlanItemViewHolder(ViewGroup parent, int viewType) {
        return new PlanItemViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_medication_add_plan, null));
    }

    public void bindPlanItemViewHolder(PlanItemViewHolder holder, int position) {
        holder.bind(items, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void notifyPlanChanged() {
        notifyDataSetChanged();
        // Rebinds all rows first, then reports the unit only when dirty and a listener was given.
        if ( dirty && listener!=null )
            listener.onUnitSelected(unit);
    }

    /**
     * One reminder row; clicks on the time, week and unit views open their pickers, and bind must
     * run before any click or edit because the dialogs read item, items and position.
     */
    protected class PlanItemViewHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {

        private TextView firstTimeView;
        private TextView timeView;  //时间
        private EditText doseView;  //剂量
        private TextView weekView;  //星期
        private TextView unitView;  //单位

        /**
         * Registered once on the dose field, then pointed at the current item on each bind because
         * holders are reused for other positions.
         */
        private DoseTextWatcher doseWatcher;

        //模型列表数据
        private List<MedicationAddPlanItem> items;
        private MedicationAddPlanItem item;
        /**
         * Position from the latest bind; the time dialog uses it to tell the first row from the
         * others.
         */
        private int position;

        public PlanItemViewHolder(View itemView) {
            super(itemView);
            firstTimeView = (TextView) itemView.findViewById(R.id.tv_rimap_first_time);
            timeView = (TextView) itemView.findViewById(R.id.tv_rimap_time);
            doseView = (EditText) itemView.findViewById(R.id.et_rimap_dose);
            weekView = (TextView) itemView.findViewById(R.id.tv_rimap_week);
            unitView = (TextView) itemView.findViewById(R.id.tv_rimap_unit);
            unitView.setOnClickListener(this);
            timeView.setOnClickListener(this);
            weekView.setOnClickListener(this);
            doseWatcher = new DoseTextWatcher();
            doseView.addTextChangedListener(doseWatcher);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_rimap_time) {
                showTimeDialog();
            } else if (v.getId() == R.id.tv_rimap_week) {
                showWeekDialog();
            } else if (v.getId() == R.id.tv_rimap_unit) {
                showUnitDialog();
            }
        }

        private void showWeekDialog() {
            final String weeks[] = itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks_1);
            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
            View body = LayoutInflater.from(itemView.getContext()).inflate(R.layout.medicine_unit_select_dialog, null);
            final WheelView wheel = (WheelView) body.findViewById(R.id.wv_musd_medicine_unit);
            wheel.setOffset(1);
            wheel.setItems(Arrays.asList(weeks));
            wheel.setSelection(0);
            builder.setView(body).setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the wheel index plus one, so picking the first entry stores week 1,
                    // while the label uses the unshifted index into the same array.
                    int week = wheel.getSelectedIndex();
                    item.setWeek(week + 1);
                    weekView.setText(weeks[week]);
                }
            }).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

        private void showTimeDialog() {
            final int[] date = new int[3];
            final int[] time = new int[2];
            date[0] = DateUtils.getYear();
            date[1] = DateUtils.getMonth();
            date[2] = DateUtils.getDay();
            // Times are HHMM integers: 830 splits into hour 8 and minute 30 for the picker's start
            // value.
            time[0] = item.getTime() / 100;
            time[1] = item.getTime() % 100;
            PickerDialogs.showTimePicker(itemView.getContext(), date, time, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    time[0] = hourOfDay;
                    time[1] = minute;
                    timeView.setText(String.format("%02d:%02d", time[0], time[1]));

                    // Example: first row 0800 moved to 0930 gives diff 570 − 480 = 90, so a later
                    // row at 2300 becomes 1380 + 90 = 1470, which wraps modulo 1440 to 30, stored
                    // as 0030.
                    if (position == 0) { //如果修改的是第一项提醒，那么计算后置时间差，应用到之后所有的提醒条目上
                        int old = toMinutes(items.get(0).getTime());
                        int diff = toMinutes(time[0] * 100 + time[1]) - old;
                        for (int i = 0; i < items.size(); i++) {
                            MedicationAddPlanItem item = items.get(i);
                            if (i == 0) {
                                item.setTime(time[0], time[1]);
                            } else {
                                int minutes = toMinutes(item.getTime()) + diff;
                                // A shift past midnight backwards wraps once: a first row moved
                                // from 0800 to 0600 gives diff −120, so a row at 0100 goes 60 −
                                // 120 = −60, then 1380, stored as 2300.
                                if (minutes < 0) minutes += 60 * 24;
                                int m = minutes % (60 * 24);
                                item.setTime(m / 60 * 100 + m % 60);
                            }
                        }
                        // Other rows' times changed, so all rows must rebind; in the else branch
                        // only this row's item changes and its view was already updated above.
                        notifyDataSetChanged();
                    } else {
                        items.get(position).setTime(time[0], time[1]);
                    }
                }
            });
        }

        /**
         * Converts HHMM to minutes since midnight, e.g. 1745 → 17 × 60 + 45 = 1065.
         */
        public int toMinutes(int numerical) {
            return numerical / 100 * 60 + numerical % 100;
        }

        public void bind(List<MedicationAddPlanItem> items, int position) {
            this.position = position;
            item = items.get(position);
            this.items = items;
            // 30：显示第几次服药，否则显示星期
            if (item.getShowWhat() == 30) {
                // Ordinals count from one, so position 0 reads as the first dose.
                firstTimeView.setText(String.format(itemView.getContext().getString(R.string.sma_medicine_add_plan_item_1st_time), position + 1));
                firstTimeView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden view's space, so rows of both kinds
                // line up.
                weekView.setVisibility(View.INVISIBLE);
            } else {
                weekView.setText(weekName(item.getWeek()));
                weekView.setVisibility(View.VISIBLE);
                firstTimeView.setVisibility(View.INVISIBLE);
            }
            // Must come before setText below: setText fires the dose watcher, which then writes
            // the parsed dose into this item instead of the previously bound one.
            doseWatcher.setItem(item);
            // A stored dose of "0" or "0.0" shows an empty field; setting it empty makes the
            // watcher store 0 again.
            if ( !TextUtils.equals("0.0",item.getDose()) && !TextUtils.equals("0",item.getDose()) ) {
                doseView.setText( item.getDose()   );
            } else {
                doseView.setText("");
            }
            timeView.setText(item.getStrTime());
            unitView.setText(unit!=null?unit:"");
        }

        private String weekName(int week) {
            // Indexes the array by the stored week value directly, with no offset.
            return itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks)[week];
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Empty text stores 0; text that is not a number is logged and leaves the item's dose
            // as it was.
            String value = s.toString();
            try {
                if (TextUtils.isEmpty(value)) {
                    item.setNum(0.f);
                } else {
                    Float num = Float.valueOf(value.trim());
                    item.setNum(num);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        private void showUnitDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View body = LayoutInflater.from(context).inflate(R.layout.medicine_unit_select_dialog, null);
            final WheelView wheel = (WheelView) body.findViewById(R.id.wv_musd_medicine_unit);
            wheel.setOffset(2);

            final List<String> units = Arrays.asList(context.getResources().getStringArray(R.array.sa_medication_add_dose_unit));

            wheel.setItems(units);
            int pos = 0;
            // Preselects the entry equal to the shown unit; with no match the wheel starts at
            // index 0, and with duplicates the last match wins.
            for (int i = 0; i < units.size(); i++) {
                if (unitView.getText().toString().equals(units.get(i))) {
                    pos = i;
                }
            }

            wheel.setSelection(pos);

            builder.setPositiveButton(context.getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sets dirty before notifying, so confirming always reaches the listener when
                    // one was given, and every row rebinds with the new shared unit.
                    dirty = true;
                    unit = wheel.getSelectedItem();
                    notifyPlanChanged();
                }
            });

            builder.setView(body).setTitle(R.string.medication_dose_unit);
            // A null listener on cancel just lets the dialog close without changing the unit.
            builder.setNegativeButton(context.getString(R.string.cancel_text), null);
            builder.create().show();
        }

    }
}
