/*
 * Process-wide ECG switches, held in static fields with no synchronization.
 */
package com.sellarel.cloud.measure.electrocardiogram;

public class EcgSettings {
    public static boolean holterEnabled = true;

    public static boolean fastMode;

    public static boolean useSegments = true;
}
