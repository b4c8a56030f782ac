/*
 * Keeps one process-wide registry of DataController instances as an array that is rebuilt on every
 * add and remove, with entries matched by reference. Adding raises the controller's refCount and
 * sends ATTACH_COMPLETED after the lock is released. Removing lowers it and sends DETACH_COMPLETED
 * while the lock is still held. RegistryDelegate wraps the singleton so other registries forward
 * to it, and skips unregister for controllers not present.
 */
package com.sellarel.framework.data.controller;

import com.sellarel.framework.FrameworkLog;

/**
 * 管理所注册的 DataController。
 * 
 */
final class ControllerRegistry implements Registry {

	private static ControllerRegistry instance;
	private DataController<?>[] controllers;

	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized ControllerRegistry getInstance() {
		if (instance == null) {
			instance = new ControllerRegistry();
		}
		return instance;
	}

	/**
	 * Returns the live field, which is null until the first register; adds and removes assign a
	 * new array instead of editing this one.
	 */
	public DataController<?>[] getControllers() {
		return controllers;
	}

	public boolean isRegistered(DataController<?> dc) {
		return indexOf(dc, false) != -1;
	}

	public void register(DataController<?> dc) {
		addController(dc, false);
	}

	/**
	 * 注册控制器
	 * 
	 * @param controller
	 * @param quietOnDuplicate
	 *            重复添加时是否不输出警告
	 */
	public void addController(DataController<?> controller, boolean quietOnDuplicate) {

		ControllerInfo info = controller.info;

		synchronized (this) {
			// A duplicate returns here before refCount is incremented.
			if (indexOf(controller, false) >= 0) {
				if (!quietOnDuplicate) {
					FrameworkLog.logWarn(FrameworkLog.coreTag, "addController:"
							+ getClass().getSimpleName() + controller.getClass()
									.getSimpleName() + "--->不允许被重复添加");
				}
				return;
			}

			DataController<?>[] newCtr;
			int index = 0;
			// Grows by one: a null array gives a one-slot array, otherwise a copy of length + 1;
			// with two controllers, index becomes 3 and the new one goes in slot 2.
			if (controllers == null) {
				newCtr = new DataController<?>[1];
				index = 1;
			} else {
				index = controllers.length + 1;
				DataController<?>[] oldControllers = controllers;
				newCtr = new DataController<?>[index];
				System.arraycopy(oldControllers, 0, newCtr, 0, index - 1);
			}

			info.refCount++;
			controllers = newCtr;
			controllers[index - 1] = controller;
		}

		// Dispatched outside the synchronized block, so onAttached runs without holding the
		// registry lock.
		controller.dispatchEvent(DataController.AttachEvent.ATTACH_COMPLETED);

		FrameworkLog.logInfo(FrameworkLog.coreTag, "addController:"
				+ getClass().getSimpleName() + "注册控制器:" + controller.getClass()
						.getSimpleName() + "--->" + controllers.length);
		return;
	}

	public void unregister(DataController<?> controller) {
		synchronized (this) {
			// With mustSet true, indexOf throws RegistryException when the controller is absent,
			// so removeAt is never called with -1.
			int index = indexOf(controller, true);
			if (controller != removeAt(index)) {

				throw new RegistryException(getClass().getSimpleName()
						+ "待移除的控制器尚未注册过");
			}
			// Runs inside the lock; DataController.onDetached clears the model and drops its
			// scheduler here.
			controller.dispatchEvent(DataController.AttachEvent.DETACH_COMPLETED);
			FrameworkLog.logInfo(FrameworkLog.coreTag, "removeController:"
					+ getClass().getSimpleName() + "移除控制器:" + controller.getClass()
							.getSimpleName() + "--->" + controllers.length);
			return;
		}
	}

	private int indexOf(DataController<?> con, boolean mustSet) {
		synchronized (this) {
			int length = controllers != null ? controllers.length : 0;
			for (int i = 0; i < length; i++) {
				if (controllers[i] == con) {
					FrameworkLog.logInfo(FrameworkLog.coreTag, "findControllerLocked:"
							+ getClass().getSimpleName() + "--->" + con.getClass()
									.getSimpleName() + "的引用已经存在");

					return i;
				}
			}
			if (mustSet) {
				throw new RegistryException("findControllerLocked:"
						+ getClass().getSimpleName() + "待移除的控制器尚未被附加AttachInfo");
			}
		}
		return -1;

	}

	/**
	 * Copies list into baseArray, skipping the element at position. baseArray must be one shorter than list.
	 * For example, [a,b,c] with position 1 gives [a,c].
	 */
	private static void arrayRemove(Object[] baseArray, Object[] list, int position) {
		if (baseArray.length > 0) {
			if (position > 0) {
				System.arraycopy(list, 0, baseArray, 0, position);
			}
			// When position is the last index it equals baseArray.length and the second copy is
			// skipped; [a,b,c] with position 2 copies only a and b.
			if (position < baseArray.length) {
				System.arraycopy(list, position + 1, baseArray, position, list.length
						- position - 1);
			}
		}
	}

	private DataController<?> removeAt(int index) {
		DataController<?> controller = controllers[index];
		ControllerInfo ci = controller.info;
		ci.refCount--;

		if (ci.refCount > 0) {

			FrameworkLog.logWarn(FrameworkLog.coreTag, "removeControllerLocked:"
					+ getClass().getSimpleName() + "--->检测到重复添加:"
					+ controller.getClass().getSimpleName() + ",当前添加次数:"
					+ ci.refCount);

		}

		// Removing the only controller leaves an empty array, not null.
		DataController<?>[] newContro = new DataController[controllers.length - 1];
		arrayRemove(newContro, (Object[]) controllers, index);
		controllers = newContro;
		return controller;
	}

	/**
	 * Base registry de facto
	 * 
	 */
	public static class RegistryDelegate implements Registry {

		private final ControllerRegistry registry;

		public RegistryDelegate(Registry src) {
			// Unwraps a nested delegate so each delegate holds the ControllerRegistry directly;
			// any other Registry type fails the cast with ClassCastException.
			registry = src instanceof RegistryDelegate ? ((RegistryDelegate) src).registry
					: (ControllerRegistry) src;
		}

		public void register(DataController<?> dc) {
			registry.register(dc);
		}

		public void unregister(DataController<?> dc) {
			if (isRegistered(dc)) {
				registry.unregister(dc);
			}
		}

		public DataController<?>[] getControllers() {
			return registry.getControllers();
		}

		public boolean isRegistered(DataController<?> dc) {
			return registry.isRegistered(dc);
		}
	}
}
