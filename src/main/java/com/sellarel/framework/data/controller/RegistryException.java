package com.sellarel.framework.data.controller;

/**
 * A controller removed from the registry without having been registered.
 */
public class RegistryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
