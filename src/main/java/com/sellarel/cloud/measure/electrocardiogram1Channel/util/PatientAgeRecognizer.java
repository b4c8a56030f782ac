/*
 * Sorts a birthday into neonate, child or adult and turns that category into default heart rate
 * limits. recognizeAgeCategory first counts whole days of age, then defers to isChild. isChild
 * compares yyyy-MM-dd strings against the date 15 years back. getDefaultLimits switches on the
 * resulting category.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.util;

import android.util.Log;

import com.sellarel.framework.data.bean.Account;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PatientAgeRecognizer {

    /**
     * 年龄阶段
     */
    public enum AgeCategory {
        /**
         * 新生儿阶段
         */
        NEONATE,
        /**
         * 儿童阶段
         */
        CHILD,
        /**
         * 成人阶段
         */
        ADULT
    }

    /**
     * 判断年龄阶段
     *
     * @param date 生日
     * @return 年龄阶段
     */
    public static AgeCategory recognizeAgeCategory(Date date) {

        long longTime = System.currentTimeMillis();

        // Long division truncates to whole days before the float conversion, so 27 days and 23
        // hours counts as 27. A birthday in the future gives a negative count and so NEONATE; date
        // must not be null.
        float days = (longTime - date.getTime()) / 86400000L;
        Log.d("Recognizer", "年龄的天数：" + days);
        if (days <= 27) { // 小于28天,判断为新生儿
            return AgeCategory.NEONATE;
        }
        // 判断是否为儿童
        if (isChild(date)) {
            return AgeCategory.CHILD;
        } else {
            return AgeCategory.ADULT;
        }
    }

    // 计算默认限值
    public static float[] getDefaultLimits(Account account) {
        if (account == null || account.getBirthday() == null) {
            // Index 0 is the high limit and index 1 the low one, matching the branches below.
            return new float[]{120f, 50f};   // 默认限值为120和50
        } else {
            float[] limits = new float[2];
            // The category is computed twice, once only for this log.
            Log.d("Recognizer", "判断后的类别：" + PatientAgeRecognizer.recognizeAgeCategory(account.getBirthday()));
            switch (PatientAgeRecognizer.recognizeAgeCategory(account.getBirthday())) {
                // Neonates share the child limits.
                case CHILD:
                case NEONATE:
                    limits[0] = 160f;
                    limits[1] = 75f;
                    break;
                case ADULT:
                    limits[0] = 120f;
                    limits[1] = 50f;
                    break;
            }
            return limits;
        }
    }


    // date 为用户生日
    public static boolean isChild(Date date) {
        // A null birthday returns false.
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));
            c.add(Calendar.YEAR, -15);
            Date dateAfter15 = c.getTime();
            String roleTime = formatDate(dateAfter15);
            String birthdayTime = formatDate(date);
            // Zero-padded yyyy-MM-dd strings sort like dates, so this is true only when the
            // birthday falls after the day 15 years ago; a birthday on exactly that day is not a
            // child.
            if (roleTime.compareTo(birthdayTime) < 0)// 不大于14岁(15岁以内)
                return true;
        }
        return false;
    }


    // Date -> yyyy-MM-dd string
    public static String formatDate(Date date) {
        // A new formatter is made on each call and uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
