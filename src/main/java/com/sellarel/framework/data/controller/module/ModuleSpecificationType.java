package com.sellarel.framework.data.controller.module;

/**
 * Whether a module shows on the home page and in the record tab (DISPLAY) or not (HIDDEN).
 */
public enum ModuleSpecificationType {
	DISPLAY, HIDDEN
}
