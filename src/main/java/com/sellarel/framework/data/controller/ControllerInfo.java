package com.sellarel.framework.data.controller;

/**
 * What the registry keeps about a controller: its class, its label and how many times it was
 * registered.
 */
class ControllerInfo {

	String className;

	String label;

	int refCount;
}
