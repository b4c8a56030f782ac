/*
 * Converts medications into AlarmClockEntity records for an account, and supplies two display
 * helpers: a drawable for a dose unit, and float text without a trailing ".0". buildAlarmClocks
 * calls toAlarmClock once per medication. toAlarmClock packs each medication's plan items into
 * three parallel ';'-separated strings, so the nth time, week and hint belong to the same item.
 */
package com.sellarel.medication.helper;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.AlarmClockEntity;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.R;

import java.util.ArrayList;
import java.util.List;

public class MedicationAlarmHelper {

    /**
     * Finds the position of unit in the sa_medication_add_dose_unit array and maps that position
     * to an icon. Several positions share an icon; for example, 2, 3 and 5 all give the g icon.
     */
    public static int getDoseUnitIcon(Context context, String unit) {
        String[] units = context.getResources().getStringArray(R.array.sa_medication_add_dose_unit);
        int icon;
        // index stays 0 when unit matches no entry, so an unknown unit gets the position-0 slice
        // icon, not the default branch. A null unit throws on equals unless the array is empty.
        int index = 0;
        for (int i = 0; i < units.length; i++) {
            if (unit.equals(units[i])) {
                index = i;
                break;
            }
        }
        switch (index) {
            case 0:
                icon = R.drawable.drug_icon_unit_slice;
                break;
            case 1:
                icon = R.drawable.drug_icon_unit_particle;
                break;
            case 2:
                icon = R.drawable.drug_icon_unit_g;
                break;
            case 3:
                icon = R.drawable.drug_icon_unit_g;
                break;
            case 4:
                icon = R.drawable.drug_icon_unit_u;
                break;
            case 5:
                icon = R.drawable.drug_icon_unit_g;
                break;
            case 6:
                icon = R.drawable.drug_icon_unit_ml;
                break;
            case 7:
                icon = R.drawable.drug_icon_unit_ml;
                break;
            case 8:
                icon = R.drawable.drug_icon_unit_bottle;
                break;
            case 9:
                icon = R.drawable.drug_icon_unit_cup;
                break;
            case 10:
                icon = R.drawable.drug_icon_unit_bag;
                break;
            case 11:
                icon = R.drawable.drug_icon_unit_spoon;
                break;
            case 12:
                icon = R.drawable.drug_icon_unit_drop;
                break;
            case 13:
                icon = R.drawable.drug_icon_unit_pill;
                break;
            case 14:
                icon = R.drawable.drug_icon_unit_piece;
                break;
            case 15:
                icon = R.drawable.drug_icon_unit_spray;
                break;
            case 16:
                icon = R.drawable.drug_icon_unit_ji;
                break;
            case 17:
                icon = R.drawable.drug_icon_unit_u;
                break;
            // Reached only when the array has more than 18 entries and unit matches an entry past
            // position 17.
            default:
                icon = R.drawable.drug_icon_unit_particle;
                break;
        }
        return icon;
    }

    /**
     * Returns an empty list, never null, for null or empty input; owner must be non-null for every
     * element.
     */
    public static List<AlarmClockEntity> buildAlarmClocks(Context context,
                                                          List<Medication> medications, Account owner) {
        List<AlarmClockEntity> clockEntities = new ArrayList<>();

        if (medications != null && !medications.isEmpty()) {

            for (Medication medication : medications) {
                clockEntities.add(toAlarmClock(medication, owner));
            }

        }
        return clockEntities;
    }

    /**
     * Copies the ids, dates and frequency across. The alarm is switched on only when the owner's
     * medication clock flag equals "Y" exactly, case-sensitive, unlike the fetchers'
     * case-insensitive check.
     */
    public static AlarmClockEntity toAlarmClock(Medication medication, Account owner) {
        AlarmClockEntity entity = new AlarmClockEntity();
        entity.setAccountId(owner.getId());
        entity.setDrugId(medication.getDrugId());
        entity.setStartDate(medication.getStartTime());
        entity.setFinishData(medication.getStopTime());
        entity.setPeriod(medication.getFrequency());
        entity.setOnOff("Y".equals(owner.getMedicationClock()));

        // With no plan items, the hour/minute, period-times and hint fields stay unset on the
        // entity.
        List<MedicationAddPlanItem> setting = medication.getSetting();
        if (setting != null && !setting.isEmpty()) {
            String hourMinute = ""; // times, ';'-separated
            String periodTimes = ""; // weeks, ';'-separated
            String alarmHint = ""; // messages, ';'-separated

            // Each item appends one segment plus ';' to all three strings, so items with times a
            // and b yield "a;b;" before trimming. Each hint is a fixed reminder phrase followed by
            // the medicine name, the item's dose and the unit, joined with no spaces.
            for (MedicationAddPlanItem planItem : setting) {
                hourMinute = hourMinute + planItem.getTime() + ";";
                periodTimes = periodTimes + planItem.getWeek() + ";";
                alarmHint = alarmHint + "您的服药时间到了！请服用" + medication.getMedicineName() + planItem.getDose() + medication.getUnit() + ";";
            }

            // The non-empty check guarantees at least one trailing ';', so each substring end is
            // never negative and only the final separator is dropped.
            hourMinute = hourMinute.substring(0, hourMinute.length() - 1);
            periodTimes = periodTimes.substring(0, periodTimes.length() - 1);
            alarmHint = alarmHint.substring(0, alarmHint.length() - 1);

            entity.setHourMinutes(hourMinute);
            entity.setPeriodTimes(periodTimes);
            entity.setAlarmHint(alarmHint);
        }
        return entity;
    }

    /**
     * Prints whole values without a decimal part: 3.0f gives "3", while 2.5f gives "2.5".
     */
    public static String formatFloat(float number) {
        Float fNum = number;
        Integer iNum = (int) number;
        // Float.compareTo ranks -0.0f below 0.0f, so -0.0f fails this test and prints "-0.0".
        // Values outside int range saturate in the cast and print in float form; for example,
        // 1.0E10f prints "1.0E10".
        if (fNum.compareTo((float) iNum) == 0) {
            return String.valueOf(iNum);
        }
        return String.valueOf(number);
    }
}
