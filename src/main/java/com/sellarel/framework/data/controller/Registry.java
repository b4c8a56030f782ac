package com.sellarel.framework.data.controller;

/**
 * The controllers alive in the process.
 */
interface Registry {

	void register(DataController<?> dc);

	void unregister(DataController<?> dc);

	DataController<?>[] getControllers();

	boolean isRegistered(DataController<?> dc);
}
