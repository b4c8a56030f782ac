package com.sellarel.framework.data.controller;

/**
 * The screens' handle on the registry of live controllers: a screen that is done with a controller
 * removes it (it hears no more updates), and signing out clears them all.
 */
public final class ControllerManager {

	private static ControllerManager instance;

	private ControllerManager() {
	}

	public static synchronized ControllerManager getInstance() {
		if (instance == null) {
			instance = new ControllerManager();
		}
		return instance;
	}

	/** Detaches the controller; one never registered is left alone. */
	public void remove(DataController<?> controller) {
		ControllerRegistry registry = ControllerRegistry.getInstance();
		if (controller != null && registry.isRegistered(controller)) {
			registry.unregister(controller);
		}
	}

	/** Detaches every registered controller. */
	public void clear() {
		DataController<?>[] controllers = ControllerRegistry.getInstance().getControllers();
		if (controllers == null) {
			return;
		}
		for (DataController<?> controller : controllers) {
			remove(controller);
		}
	}
}
