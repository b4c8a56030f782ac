/*
 * Handles the result page after a fetal heart measurement. retest withdraws the stored original of
 * a record and clears its use-log entries. saveForPerson assigns a record to the account holder,
 * another person or a contact and flushes it. It then runs a sync through the fetal heart module's
 * cache controller and uploads the wav attachment after that sync finishes. Fragment code 4100
 * opens the report fragment.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.fetalheart.FetalHeartModule;
import com.sellarel.cloud.measure.fetalheart.FetalHeartReportFragment;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;

public class FetalHeartRetestController extends DataController {

	public FetalHeartRetestController() {
		// The account is read once here; the save methods use it as the owner and creator.
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected DataCache createModel() {
		return newFetalHeartCache();
	}

	@Override
	protected Fragment createFragment(int fragmentCode) {
		switch (fragmentCode) {
		case 4100:
			return new FetalHeartReportFragment();
		default:
			return super.createFragment(fragmentCode);
		}
	}

	protected FetalHeartCache newFetalHeartCache() {
		FetalHeartCache model = new FetalHeartCache();
		Account account = AccountProxy.getInstance().getCurrentAccount();
		model.setAccountAttached(account);
		return model;
	}

	// 重测：将原先的数据标记为删除请求
	public void retest(FetalHeart fetalHeart) {
		if (fetalHeart != null) {
			// The stored copy is found by measure UID. Its ID is used to delete the use-log
			// entries, while the event carries the passed record's ID.
			FetalHeart olFetalHeart = ((FetalHeartCache) getModel()).queryForMeasureUID(fetalHeart.getMeasureUID());
			if (olFetalHeart != null) {
				olFetalHeart.setStateFlag(1);
				olFetalHeart.setActionFlag(1201);
				olFetalHeart.invalidate();
				((FetalHeartCache) getModel()).flush(olFetalHeart);
				PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", fetalHeart.getId(),
						5);
				// A current account is required here, since its ID is read without a check.
				new UseLogList().delete(UseLogList.query(AccountProxy.getInstance().getCurrentAccount().getId(), olFetalHeart.getId(),
						5));
				PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);

				FrameworkLog.logDebug(getClass().getSimpleName(), ">>>#胎心重测，删除原先数据");
			} else {
				FrameworkLog.logError(getClass().getSimpleName(), ">>>#胎心重测，未找到原先数据");
			}
		} else {
			FrameworkLog.logError(getClass().getSimpleName(), ">>>不正常的情况，在结果页肯定会有从测量页面传过来的对象");
		}

	}

	public void saveForPerson(ContactPerson contactPerson, FetalHeart fetalHeart, OnCompleteListener listener) {
		// A null contact returns before anything is saved, no events fire and the listener is
		// never called. The fetalHeart argument must not be null, because each save path uses it.
		if (contactPerson == null) {
			return;
		}

		Account current_account = getAccount();
		int current_account_id = current_account.getId();

		// contactPersonID takes precedence: if it equals the account ID the record is saved for
		// self, otherwise for another person. Only when it is null is the local ID checked for a
		// contact. If both are null nothing is saved, but the event and the sync below still run.
		if (contactPerson.getContactPersonID() != null) {
			// 说明是用户自己
			if (current_account_id == contactPerson.getContactPersonID()) {
				saveForSelf(current_account, fetalHeart, listener);
			}
			// 保存为他人
			else {
				saveForOtherPerson(current_account, contactPerson, fetalHeart, listener);
			}
		} else if (contactPerson.getId() != null) {
			// 说明是用户联系人
			saveForContact(current_account, contactPerson, fetalHeart, listener);
		}

		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);

		Account account = AccountProxy.getInstance().getCurrentAccount();
		// If no module is returned, no sync runs and the attachment is not uploaded.
		FetalHeartModule fetalHeartModule = (FetalHeartModule) DefaultModuleManager.getInstance().createModule(account, FetalHeartModule.class.getCanonicalName(), true);
		
		if(fetalHeartModule!=null){
			// 同步完成后上传录音附件
			FetalHeartController controller = fetalHeartModule.getCacheController();
			// The upload starts in onPostExecute, after the sync task has run, whatever its
			// result.
			controller.synchronize(null, null,new TaskListener(){

				@Override
				public void onPostExecute(int taskCode, TaskResult result) {
					super.onPostExecute(taskCode, result);
					
					UploadClient.getInstance().putAttachment(DeviceType2.FH, 4113, fetalHeart.getId(), fetalHeart.getWavAddress(), FetalHeartCache.class.getCanonicalName());
				}
			});
			
		}
		
	}

	private void saveForOtherPerson(Account current_account, ContactPerson otherPerson, FetalHeart fetalHeart, OnCompleteListener listener) {
		if (listener != null) {
			// The listener gets 11616 before the record is updated and flushed.
			listener.onComplete(11616, null);
		}

		// The record stays owned by the current account, which is also its creator, and is marked
		// as test-created for the other person. After the flush, that person is passed to
		// scanGaguePersons, which is the only step saveForContact lacks.
		fetalHeart.setBelongContactPerson(otherPerson);
		fetalHeart.setDataCreateID(current_account.getId());
		fetalHeart.setTestCreateData(true);
		fetalHeart.setBelongAccount(current_account);

		fetalHeart.invalidate();
		((FetalHeartCache) getModel()).flush(fetalHeart);
		notifyChanged();
		GeguaDataController.getInstance().scanGaguePersons(otherPerson);
	}

	private void saveForContact(Account current_account, ContactPerson contact, FetalHeart fetalHeart, OnCompleteListener listener) {

		if (listener != null) {
			listener.onComplete(11616, null);
		}

		fetalHeart.setBelongContactPerson(contact);
		fetalHeart.setDataCreateID(current_account.getId());
		fetalHeart.setTestCreateData(true);
		fetalHeart.setBelongAccount(current_account);

		fetalHeart.invalidate();
		((FetalHeartCache) getModel()).flush(fetalHeart);
		notifyChanged();
	}

	private void saveForSelf(Account current_account, FetalHeart fetalHeart, OnCompleteListener listener) {
		if (listener != null) {
			// The self path tells the listener 11615 before flushing and 11611 after. It is the
			// only path that sets action flag 1001; the other two keep the record's existing flag.
			listener.onComplete(11615, null);
		}
		
		fetalHeart.setActionFlag(1001);
		fetalHeart.invalidate();
		((FetalHeartCache) getModel()).flush(fetalHeart);
		notifyChanged();
		if (listener != null) {
			listener.onComplete(11611, null);
		}
	}
}
