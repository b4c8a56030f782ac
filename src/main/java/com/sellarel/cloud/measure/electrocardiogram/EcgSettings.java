package com.sellarel.cloud.measure.electrocardiogram;

/**
 * Process-wide mutable flags; they return to these initial values whenever the process restarts.
 */
public class EcgSettings {
    public static boolean active = true;

    public static boolean enabledByDefault;

    public static boolean muted = true;
}
