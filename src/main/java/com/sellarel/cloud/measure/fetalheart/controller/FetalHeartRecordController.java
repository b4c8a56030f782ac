/*
 * Builds one fetal heart recording in the local cache while it is being measured. createFetalHeart
 * stores a new record with a fresh measure UID, the current location, a start time and flags
 * 1/1002, then returns the stored copy. appendFetalHeart is then called for each new batch of
 * samples. It looks up the stored record by measure UID, appends the samples to the stored lists
 * and flushes them. On the last call it also stores the average rate and sets action flag 1001.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.util.List;

public class FetalHeartRecordController extends DataController {

	public FetalHeartRecordController() {
		// The account is read once here; createFetalHeart stamps records with this value.
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected DataCache createModel() {
		return newFetalHeartCache();
	}

	/**
	 * 立即删除FetalHeart对象
	 */
	public void deleteFetalHeart(FetalHeart fetalHeart) {
		// A delete count of 0 is only logged; the caller is not told.
		if (((FetalHeartCache) getModel()).delete(fetalHeart) == 0) {
			FrameworkLog.logError(getClass().getSimpleName(), ">>>#删除胎心数据失败，开发跟进");
		}
	}

	/**
	 * 创建一个新的FetalHeart对象
	 */
	public FetalHeart createFetalHeart(String wavAddress) {
		FetalHeart fetalHeart = new FetalHeart();
		// This new UID is the key appendFetalHeart later uses to find the stored record.
		fetalHeart.setMeasureUID(MeasureUidUtil.createUid());
		fetalHeart.setDivider(false);
		fetalHeart.setBelongAccount(getAccount());
		// Without an account the creator ID is 0.
		fetalHeart.setDataCreateID(getAccount() == null ? 0 : getAccount().getId());
		fetalHeart.setStateFlag(1);
		fetalHeart.setActionFlag(1002);
		fetalHeart.setLocation(CloudLocationClient.getInstance().getLocation());
		fetalHeart.setRecordBeginTime(System.currentTimeMillis());
		fetalHeart.setWavAddress(wavAddress);
		fetalHeart.setTestCreateData(false);
		fetalHeart.convertByte();
		fetalHeart.invalidate();
		((FetalHeartCache) getModel()).flush(fetalHeart);
		// The copy read back from the cache is returned, not the object built above.
		return ((FetalHeartCache) getModel()).queryForMeasureUID(fetalHeart);
	}

	/**
	 * 将新增的一部分hrArray和hrTimeArray追加到数据库中
	 */
	public FetalHeart appendFetalHeart(FetalHeart newFetalHeart, List<Integer> newHrArray, List<Integer> newHrTimeArray, boolean endRecord) {
		// A null record, or one whose UID is not in the cache, is returned unchanged and nothing
		// is stored.
		if (newFetalHeart == null) {
			FrameworkLog.logError(getClass().getSimpleName(), ">>>#appendFetalHeart lastFetalHeart胎心对象还未创建成功，开发跟进");
			return newFetalHeart;
		}
		newFetalHeart.setForceParse(true);
		FetalHeart fetalHeart = ((FetalHeartCache) getModel()).queryForMeasureUID(newFetalHeart.getMeasureUID());
		if (fetalHeart == null) {
			FrameworkLog.logError(getClass().getSimpleName(), ">>>#appendFetalHeart 未找到胎心对象，已经删除或者未创建");
			return newFetalHeart;
		}
		fetalHeart.setForceParse(true);
		fetalHeart.setWavAddress(newFetalHeart.getWavAddress());
		fetalHeart.setRecordEndTime(System.currentTimeMillis());
		List<Integer> retrieveHrArray = fetalHeart.getHrArray();
		List<Integer> retrieveHrTimeArray = fetalHeart.getHrTimeArray();

		// Null or unequal-length sample lists return the input unflushed. The end time set above
		// on the loaded copy is then not stored either. Example: 5 rates and 4 times store
		// nothing.
		if (newHrArray == null || newHrTimeArray == null || newHrArray.size() != newHrTimeArray.size()) {
			return newFetalHeart;
		}

		// New samples are appended in place to the stored lists. When no stored list exists, the
		// new list is used as it is. Example: stored [120, 130] plus [125] gives [120, 130, 125].
		if (retrieveHrArray != null) {
			if (newHrArray != null) {
				retrieveHrArray.addAll(newHrArray);
			}
			newHrArray = retrieveHrArray;
		}

		if (retrieveHrTimeArray != null) {
			if (newHrTimeArray != null) {
				retrieveHrTimeArray.addAll(newHrTimeArray);
			}
			newHrTimeArray = retrieveHrTimeArray;
		}

		if (endRecord) {
			// 要在这里去计算平均值
			long avg = MeasureUidUtil.average(newHrArray);
			fetalHeart.setAvgFetal((int) avg);
			fetalHeart.setActionFlag(1001);
		}
		fetalHeart.setHrArray(newHrArray);
		fetalHeart.setHrTimeArray(newHrTimeArray);
		FrameworkLog.logDebug(getClass().getSimpleName(), "组装完毕后：" + newHrArray.size());
		fetalHeart.convertByte();
		FrameworkLog.logDebug(getClass().getSimpleName(), "组装完毕后(json)：" + new String(fetalHeart.getBytes()));
		fetalHeart.invalidate();
		((FetalHeartCache) getModel()).flush(fetalHeart);
		FrameworkLog.logDebug(getClass().getSimpleName(),
				">>>#appendFetalHeart hrArray：" + fetalHeart.getHrArray() + ",hrTimeArray：" + fetalHeart.getHrTimeArray() + "--duration:"
						+ fetalHeart.getMeasureDuration().intValue() / 60.0 + "minute，the average is ：" + fetalHeart.getAvgFetal());
		FrameworkLog.logDebug(getClass().getSimpleName(), ">>>#new hascode:" + fetalHeart.hashCode());
		// The reloaded copy carrying the merged arrays is returned; a later call finds the record
		// by its UID either way.
		return fetalHeart;
	}

	protected FetalHeartCache newFetalHeartCache() {
		FetalHeartCache model = new FetalHeartCache();
		Account account = AccountProxy.getInstance().getCurrentAccount();
		model.setAccountAttached(account);
		return model;
	}
}
