package com.sellarel.cloud.base.archive;

/**
 * The page CheckListContainerActivity opens for a check-list module: entering a new sheet or its history.
 */
public enum CheckListMode {
	Add, History
}
