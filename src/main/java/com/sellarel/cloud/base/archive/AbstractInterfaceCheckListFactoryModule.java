/*
 * Base for a check-list module that owns one cache controller, made by the subclass through
 * createCacheControllerImpl while the object is constructed. It opens CheckListContainerActivity
 * in add or history mode, keyed by the subclass's getId. The attached account is kept in the
 * inherited field and passed on to the controller. The remote path and checkItemInfo are plain
 * state held for callers.
 */
package com.sellarel.cloud.base.archive;

import android.content.Context;

import com.sellarel.cloud.archive.CheckListContainerActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.cloud.base.controller.AbstractBaseIdUseTaskMapCacheController;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.framework.data.bean.Account;

public abstract class AbstractInterfaceCheckListFactoryModule<T extends AbstractBaseIdUseTaskMapCacheController> extends ModuleController implements CheckListAction {

	/**
	 * 服务器地址
	 */
	private String remotePath;

	public CheckFactor checkItemInfo = null;

	public AbstractInterfaceCheckListFactoryModule() {
		init();
	}

	/**
	 * Has no initializer, so the value init() assigns during construction is kept.
	 */
	private T controller;

	@SuppressWarnings("unchecked")
	public T getCacheControllerImpl() {
		return controller;
	}

	@SuppressWarnings("unchecked")
	private void init() {
		if (controller == null) {
			controller = createCacheControllerImpl();
		}
	}

	@Override
	public void setAttachAccount(Account account) {
		this.account = account;
		if (controller != null) {
			controller.bindAccount(account);
		}
	}

	@Override
	public void toAddPage(Context context, String title) {
		CheckListContainerActivity.start(context, getId(), CheckListMode.Add);
	}

	@Override
	public void toHistory(Context context) {
		CheckListContainerActivity.start(context, this.getId(), CheckListMode.History);
	}

	@Override
	public void toDetail(Context context, String id, String date) {

	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	/**
	 * The id of the check item, the key CheckListContainerActivity opens the module by.
	 */
	public abstract String getId();

	/**
	 * 控制器类
	 */
	@Deprecated
	protected abstract T createCacheControllerImpl();
}
