/*
 * Saves new blood-oxygen readings into a cache bound to the controller's account, then starts an
 * upload. saveRecord routes each reading by its contact person. A contact ID equal to the account
 * id saves the reading as the account's own, any other contact ID saves it as contact data and
 * scans that contact, and a contact with only a local id saves it without a scan. After routing it
 * fires refresh properties and synchronizes the history controller of the module for the current
 * account.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

public class BloodOxygenController extends DataController {

	public BloodOxygenController() {
		setAccount(AccountProxy.getInstance().getCurrentAccount());

	}

	@Override
	protected DataCache createModel() {
		return newBloodOxygenCache();
	}

	protected BloodOxygenCache newBloodOxygenCache() {
		BloodOxygenCache cache = new BloodOxygenCache();
		cache.setAccountAttached(getAccount());
		return cache;
	}

	public void saveRecord(ContactPerson contactPerson, BloodOxygen bloodOxygen, OnCompleteListener listener) {
		// Both early returns leave silently without calling the listener.
		if (!hasAccount())
			return;
		if (contactPerson == null)
			return;

		Account account = getAccount();
		int accountID = account.getId();

		// For example, with account id 42, a contactPersonID of 42 goes to saveForAccount and 7
		// goes to saveForContactPerson. A null contactPersonID with a non-null id goes to
		// saveWithoutScan, and if both are null no save happens.
		if (contactPerson.getContactPersonID() != null) {

			if (accountID == contactPerson.getContactPersonID()) {
				// 保存当前账号历史记录
				saveForAccount(account, bloodOxygen, listener);
			} else {
				// 保存为联系人数据，并扫描该联系人。
				saveForContactPerson(account, contactPerson, bloodOxygen, listener);
			}
		} else if (contactPerson.getId() != null) {
			// 保存当前ID的联系人的历史记录。
			saveWithoutScan(account, contactPerson, bloodOxygen, listener);
		}

		/** 通知刷新模块及联系人详情 **/
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		// These notifications and the upload below also run when no save branch matched.
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());
		// 上传测量数据。
		Account mCurrentAccount = AccountProxy.getInstance().getCurrentAccount();
		// The module is looked up for the account current at call time, which is fetched again
		// instead of using the controller's stored account.
		BloodOxygenModule module = (BloodOxygenModule) DefaultModuleManager.getInstance().createModule(mCurrentAccount,
				BloodOxygenModule.class.getCanonicalName(), true);
		BloodOxygenHistoryController ctrl = module.getCacheController();
		// The listener ignores the result and shows a toast only in verbose mode.
		ctrl.synchronize(null, null, new TaskListener() {
			@Override
			public void onPostExecute(int taskToken, TaskResult result) {
				if (FrameworkFlags.verboseMode) {
					ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), "上传成功");
				}

			}
		});

	}

	/**
	 * 保存为联系人数据，并扫描该联系人。
	 */
	private void saveForContactPerson(Account account, ContactPerson contactPerson, BloodOxygen bloodOxygen, OnCompleteListener listener) {
		if (listener != null) {
			// The listener is told 11616 before the record is filled in and flushed, and the
			// contact paths send no later code.
			listener.onComplete(11616, null);
		}

		bloodOxygen.setBelongContactPerson(contactPerson);
		bloodOxygen.setDataCreateID(account.getId());
		bloodOxygen.setTestCreateData(true);
		bloodOxygen.setBelongAccount(account);

		// The record is invalidated after all its fields are set and before it is flushed to the
		// cache.
		bloodOxygen.invalidate();

		((BloodOxygenCache) getModel()).flush(bloodOxygen);
		GeguaDataController.getInstance().scanGaguePersons(contactPerson);
	}

	/**
	 * 保存为联系人数据，不扫描该联系人。
	 */
	private void saveWithoutScan(Account account, ContactPerson contactPerson, BloodOxygen bloodOxygen, OnCompleteListener listener) {

		if (listener != null) {
			listener.onComplete(11616, null);
		}

		bloodOxygen.setBelongContactPerson(contactPerson);
		bloodOxygen.setDataCreateID(account.getId());
		bloodOxygen.setTestCreateData(true);
		bloodOxygen.setBelongAccount(account);

		bloodOxygen.invalidate();

		((BloodOxygenCache) getModel()).flush(bloodOxygen);
	}

	/**
	 * 保存当前账号血氧历史记录到本地，标记状态为以自我形式保存。
	 */
	public void saveForAccount(Account account, BloodOxygen bloodOxygen, OnCompleteListener listener) {

		if (listener != null) {
			// The account path reports 11615 before saving and 11611 after the flush and
			// notifyChanged.
			listener.onComplete(11615, null);
		}
		bloodOxygen.setBelongAccount(account);
		bloodOxygen.setDataCreateID(account.getId());
		// Own readings are marked false with state flag 1, while both contact paths set true and
		// leave the state flag unchanged.
		bloodOxygen.setTestCreateData(false);
		bloodOxygen.setStateFlag(1);

		bloodOxygen.invalidate();

		((BloodOxygenCache) getModel()).flush(bloodOxygen);
		// Only this path calls notifyChanged, so the contact paths rely on saveRecord's property
		// events instead.
		notifyChanged();
		if (listener != null) {
			listener.onComplete(11611, null);
		}
	}

}
