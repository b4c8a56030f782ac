/*
 * Serves the urinalysis detail screen and shares a single stored record. The cache is attached to
 * the current account at construction and re-attached when the account changes. shareMeasure reads
 * the record stored under the Urinalysis class name and re-fetches it from the cache by measure
 * UID. It reports 18100 when there is no network and 18101 when the record has no server record ID
 * yet. Otherwise it puts the record, share_type 0 and measure_type "ua" into TemporaryData and
 * runs UlsSingleShare.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.urinalysis.UrinalysisDetailFragment;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.cloud.measure.urinalysis.share.external.UlsSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;

import java.util.HashMap;

public class UrinalysisShareController extends DataController {

	@Override
	protected DataCache createModel() {
		return newUrinalysisCache();
	}

	@Override
	protected Fragment createFragment(int typeId) {
		super.createFragment(typeId);
		return new UrinalysisDetailFragment();
	}

	public UrinalysisShareController() {
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	protected UrinalysisCache newUrinalysisCache() {
		return new UrinalysisCache();
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		// 切换管理缓存。
		((UrinalysisCache) getModel()).setAccountAttached(account);
	}

	/**
	 * 获取记录，measureUID
	 */
	public Urinalysis getByMeasureUID(String measureUID) {
		return ((UrinalysisCache) getModel()).queryForMeasureUID(measureUID);
	}

	/**
	 * The map must hold a Urinalysis under its class name, and the cache must hold a record with
	 * the same measure UID. The listener is used only on the two failure paths. On success,
	 * completion is left to the share task.
	 */
	public void shareMeasure(Context context, HashMap<String, Urinalysis> cloudable, OnCompleteListener listener) {
		Urinalysis param = cloudable.get(Urinalysis.class.getName());
		Urinalysis targetFromModel = getByMeasureUID(param.getMeasureUID());
		if (!NetworkUtils.isNetworkAvailable(context)) {
			listener.onComplete(18100, null);
		} else if (targetFromModel.getRecordID() == null) {
			listener.onComplete(18101, null);
		} else {
			// The cached copy is stored rather than the passed one, so the record ID checked above
			// is the one shared.
			TemporaryData.save(Urinalysis.class.getName(), targetFromModel);
			TemporaryData.save("share_type", 0);
			TemporaryData.save("measure_type", "ua");
			new UlsSingleShare(context).execute();
		}
	}
}
