/*
 * Classifies a heart rate as high or low against per-age-group limits chosen by setAgeGroup, which
 * must be called first.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.util;

public class HeartRateLimit {
    /**
     * Rows are {low, high} for newborn, child and adult, in that order.
     */
    private static final int[][] limits = {
            {100, 200},
            {75, 160},
            {50, 120},
    };

    private static HeartRateAgeGroup ageGroup;

    public static void setAgeGroup(int age)
    {
        // Ages under 14 are CHILD and all others ADULT; NEW_BORN is never chosen here.
        if(age < 14) {
            ageGroup = HeartRateAgeGroup.CHILD;
        } else {
            ageGroup = HeartRateAgeGroup.ADULT;
        }

    }

    private enum HeartRateAgeGroup
    {
        NEW_BORN,
        CHILD,
        ADULT,
    }


    public static boolean isHeartRateHigh(int heartRate) {
        int highLimit = 0;
        int i = 2;
        // A null ageGroup makes this switch throw NullPointerException; ADULT keeps the default
        // row 2.
        switch (ageGroup){
            case NEW_BORN:
                i = 0;
                break;
            case CHILD:
                i = 1;
                break;
        }
        highLimit = limits[i][1];

        // A rate equal to the limit is not high: for adults 160 is normal and 161 is high.
        if (heartRate <= highLimit) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isHeartRateLow(int heartRate) {
        int lowLimit = 0;
        int i = 2;
        switch (ageGroup){
            case NEW_BORN:
                i = 0;
                break;
            case CHILD:
                i = 1;
                break;
        }
        lowLimit = limits[i][0];

        // A rate equal to the limit is not low: for adults 50 is normal and 49 is low.
        if (heartRate >= lowLimit) {
            return false;
        } else {
            return true;
        }
    }
}
