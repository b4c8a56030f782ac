/*
 * Builds urinalysis records from raw strip values and saves them to the local cache under the
 * current account, then starts a background sync. createUrinalysis classifies the values with
 * UrinalysisValueClassifier and stamps the record with a new measure UID, state flag 1, action
 * flag 1001 and the current location. uploadTestData picks one of three save paths based on the
 * contact person. It then fires refresh events and runs synchronize on the urinalysis module's
 * data controller, which uploads what was flushed.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.cloud.measure.urinalysis.UrinalysisResultFragment;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

public class UrinalysisCreateController extends DataController {

	@Override
	protected DataCache createModel() {
		return newUrinalysisCache();
	}

	@Override
	protected Fragment createFragment(int typeId) {
		UrinalysisResultFragment f = new UrinalysisResultFragment();
		f.setController(this);
		return f;
	}

	/**
	 * The cache is bound to whichever account is current when the model is created. Later account
	 * switches do not re-bind it here.
	 */
	protected UrinalysisCache newUrinalysisCache() {
		UrinalysisCache cache = new UrinalysisCache();
		Account account = AccountProxy.getInstance().getCurrentAccount();
		cache.setAccountAttached(account);
		return cache;
	}

	/**
	 * 上传尿检数据
	 * 
	 * @param cp
	 *            　上传的对象数据
	 * @param data
	 *            尿检实体对象
	 */
	public void uploadTestData(ContactPerson cp, Urinalysis data, OnCompleteListener taskListener) {
		// Both early returns leave the listener uncalled, so callers get no completion code when
		// there is no account or no contact person.
		if (!hasAccount())
			return;
		if (cp == null)
			return;
		Account account = getAccount();
		int actAccountID = account.getId();
		// A contact person ID equal to the account's own ID means the user is measuring themself.
		// A different ID means a linked contact. With no contact person ID but a local id, the
		// record goes to an unlinked person. With neither ID, nothing is saved, yet the refresh
		// events and the sync below still run.
		if (cp.getContactPersonID() != null) {
			if (actAccountID == cp.getContactPersonID().intValue()) {
				saveForSelf(account, data, taskListener);
			} else {
				saveForContactPerson(account, cp, data, taskListener);
			}
		} else if (cp.getId() != null) {
			saveForOtherPerson(account, cp, data, taskListener);
		}
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());

		// 启动后台数据同步操作
		Account ac = AccountProxy.getInstance().getCurrentAccount();
		// The module's cache controller is fetched and synchronize is called on it. Its listener
		// only shows a toast when verbose mode is on, so a failed sync is silent.
		UrinalysisDataController dataController = ((UrinalysisModule) DefaultModuleManager
				.getInstance().createModule(ac, UrinalysisModule.class.getCanonicalName(), true))
				.getCacheController();
		dataController.synchronize(null, null, new TaskListener() {

			@Override
			public void onPostExecute(int flag, TaskResult result) {
				if (FrameworkFlags.verboseMode) {
					ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
				}
			}
		});
	}

	/**
	 * 用户为关联对象上传数据
	 */
	private void saveForContactPerson(Account account, ContactPerson cp, Urinalysis data,
			OnCompleteListener taskListener) {

		// Here the listener gets 11616 before the record is written. The self path instead sends
		// 11615 before the flush and 11611 after it.
		if (taskListener != null)
			taskListener.onComplete(11616, null);
		data.setBelongContactPerson(cp);
		data.setDataCreateID(account.getId());
		// Records saved for someone else are marked as test-created data, and the record's owner
		// is still the logged-in account. The self path sets this flag to false.
		data.setTestCreateData(true);
		data.setBelongAccount(account);
		data.invalidate();
		((UrinalysisCache) getModel()).flush(data);
		// Only the linked-contact path calls scanGaguePersons, after the flush.
		GeguaDataController.getInstance().scanGaguePersons(cp);
	}

	/**
	 * 用户为其他人所上传数据
	 */
	private void saveForOtherPerson(Account account, ContactPerson cp, Urinalysis data,
			OnCompleteListener taskListener) {
		if (taskListener != null)
			taskListener.onComplete(11616, null);
		data.setBelongContactPerson(cp);
		data.setDataCreateID(account.getId());
		data.setTestCreateData(true);
		data.setBelongAccount(account);
		data.invalidate();
		// 保存至本地
		((UrinalysisCache) getModel()).flush(data);
	}

	/**
	 * 用户为自己上传的数据
	 */
	private void saveForSelf(Account account, Urinalysis data, OnCompleteListener taskListener) {
		if (taskListener != null)
			taskListener.onComplete(11615, null);
		data.setBelongAccount(account);
		data.setDataCreateID(account.getId());
		data.setBelongAccount(account);
		data.setStateFlag(1);
		data.setTestCreateData(false);
		data.invalidate();
		((UrinalysisCache) getModel()).flush(data);
		// Only the self path calls notifyChanged, so views bound to this controller refresh only
		// for the user's own measurement.
		notifyChanged();
		if (taskListener != null)
			taskListener.onComplete(11611, null);
	}
	
	/**
	 * testValues needs at least 11 entries because classify reads indexes 0 to 10. The overall
	 * abnormal state (1 or 2) comes from classifiedValues[1][0]. Action flag 1001 matches the
	 * create-URL key that UrinalysisDataController passes to getSourcePacked.
	 */
	public Urinalysis createUrinalysis(String source, int[] testValues) {
		Urinalysis urinalysis = new Urinalysis();
		int[][] classifiedValues = UrinalysisValueClassifier.classify(testValues);
		urinalysis.setValueJson(testValues, classifiedValues[0]);
		urinalysis.setAbnormal(classifiedValues[1][0]);
		urinalysis.setDivider(false);
		urinalysis.setSource(source);
		urinalysis.setMeasureUID(MeasureUidUtil.createMeasureUID());
		urinalysis.setStateFlag(1);
		urinalysis.setActionFlag(1001);

		// 获取当前位置信息
		urinalysis.setLocation(CloudLocationClient.getInstance().getLocation());
		urinalysis.invalidate();
		return urinalysis;
	}
}
