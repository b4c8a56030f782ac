/*
 * Makes EarTemperature records and stores them in an EarTemperatureCache tied to the current
 * account, then starts a sync. createRecord returns a record flagged state 1, action 1001, with a
 * measure UID built from the measure time and the current location. saveRecord decides whose
 * record it is by comparing the account id with the person's contact id, flushes the record to the
 * cache, fires two refresh properties and asks the EarTemperatureModule's
 * BodyTemperatureController to synchronize. The constructor, createModel and the module lookup
 * each read AccountProxy's current account separately.
 */
package com.sellarel.cloud.measure.eartemperature.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureController;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

/**
 * Makes temperature records (ear, basal, by hand or imported from the thermometer) and saves them
 * for the user, a contact or another person, then starts the "et" sync.
 */
public class EarTemperatureRecorder extends DataController {

	/** Records for the account signed in now. */
	public EarTemperatureRecorder() {
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected DataCache createModel() {
		EarTemperatureCache cache = new EarTemperatureCache();
		// The cache gets its own reference to the current account, separate from the setAccount
		// call in the constructor.
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	public DataCache getCache() {
		return getModel();
	}

	/** A new record taken at the time (ms) from the device, of the temperature text and part. */
	public EarTemperature createRecord(String source, String temperature, long measureTime, int temperatureType) {
		EarTemperature record = new EarTemperature();
		// Float.valueOf throws NumberFormatException for text that is not a number, such as "abc",
		// and NullPointerException for null.
		record.setTemperature(Float.valueOf(temperature));
		record.setTemperatureType(temperatureType);
		record.setSource(source);
		record.setDivider(false);
		// The UID is derived from the measure time, so it reflects when the reading was taken, not
		// when it was saved.
		record.setMeasureUID(MeasureUidUtil.createMeasureUID(measureTime));
		record.setStateFlag(1);
		record.setActionFlag(1001);
		record.setLocation(CloudLocationClient.getInstance().getLocation());
		record.invalidate();
		return record;
	}

	/**
	 * Saves the record: the listener hears 11615 and then 11611 for the user's own record, 11616
	 * for a contact's or another person's. Without an account or person nothing is saved.
	 */
	public void saveRecord(ContactPerson cp, EarTemperature data, OnCompleteListener listener) {
		// Without an account or a person nothing happens at all: no save, no listener call, no
		// refresh and no sync.
		if (!hasAccount() || cp == null) {
			return;
		}
		Account account = getAccount();
		data.setBelongAccount(account);
		data.setDataCreateID(account.getId());
		// Own record: for example, an account id of 42 and a contact person id of 42 give 11615
		// before the flush, 11611 after it, and notifyChanged fires only in this branch.
		if (cp.getContactPersonID() != null && account.getId() == cp.getContactPersonID().intValue()) {
			if (listener != null) {
				listener.onComplete(11615, null);
			}
			data.setStateFlag(1);
			data.setTestCreateData(false);
			data.invalidate();
			((EarTemperatureCache) getModel()).flush(data);
			notifyChanged();
			if (listener != null) {
				listener.onComplete(11611, null);
			}
		} else if (cp.getContactPersonID() != null || cp.getId() != null) {
			if (listener != null) {
				listener.onComplete(11616, null);
			}
			data.setBelongContactPerson(cp);
			data.setTestCreateData(true);
			data.invalidate();
			((EarTemperatureCache) getModel()).flush(data);
			// Only people with a contact id are passed to GeguaDataController's scan.
			if (cp.getContactPersonID() != null) {
				GeguaDataController.getInstance().scanGaguePersons(cp);
			}
		}
		// These refreshes fire on every call that gets past the guard; the detail refresh carries
		// cp.getId(), which may be null.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());

		// The upload goes through the module's controller for the current account, not through
		// this recorder's own cache.
		BodyTemperatureController controller = ((EarTemperatureModule) DefaultModuleManager.getInstance()
				.createModule(AccountProxy.getInstance().getCurrentAccount(),
						EarTemperatureModule.class.getCanonicalName(), true)).getCacheController();
		// The listener ignores the flag and the result; it only shows a toast in verbose mode.
		controller.synchronize(null, null, new TaskListener() {

			@Override
			public void onPostExecute(int flag, TaskResult result) {
				if (FrameworkFlags.verboseMode) {
					ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
				}
			}
		});
	}
}
