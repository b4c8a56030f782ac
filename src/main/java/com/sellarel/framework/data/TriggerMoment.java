package com.sellarel.framework.data;

/**
 * When a trigger runs, relative to its statement.
 */
public enum TriggerMoment {
    BEFORE,
    AFTER
}
