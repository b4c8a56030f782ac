package com.sellarel.framework.data;

/**
 * The statement a trigger answers.
 */
public enum TriggerOperation {
    INSERT,
    DELETE
}
