/*
 * Base for modules that each own one cache controller: init asks the subclass for the controller
 * and binds it to the account, and unInit detaches and drops it.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;

import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.framework.data.bean.Account;

/**
 * 这个类作为一个模块父类，他直接获取对应的控制器
 */
public abstract class ControllerModule<T extends BaseCacheController<?,?>> extends ModuleBase{

	protected T controller;

	@Override
	public void init(Context context, Account account) {
		super.init(context, account);

		// createCacheController may return null, so controller stays null and getCacheController
		// hands that null to callers.
		controller = createCacheController();

		if (controller != null) {
			controller.bindAccount(account);
		}

	}

	/** Undoes init: the controller lets go of the account and its rows and is dropped. */
	public void unInit() {
		if (controller != null) {
			controller.setAttached(null);
			controller = null;
		}
		account = null;
	}

	public T getCacheController() {
		return controller;
	}

	protected abstract T createCacheController();

}
