/*
 * Holds the context and account a module serves; init stores both, and the two getters read them
 * back.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;

/**
 * A module bound to the account it serves.
 */
public abstract class ModuleBase {

	protected Context context;

	protected Account account;

	/**
	 * Each call replaces both fields, and until the first call both getters return null.
	 */
	public void init(Context context, Account account) {
		this.context = context;
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}

	public Context getContext() {
		return context;
	}
}
