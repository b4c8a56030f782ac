package com.sellarel.cloud.measure.bloodoxygenlong.controller;

import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;

/**
 * Reads single long blood-oxygen records of the bound account, for the chart of one monitoring.
 */
public class BloodOxygenLongManager extends BaseCacheController<BloodOxygenLong, BloodOxygenLongCache> {

	@Override
	protected BloodOxygenLongCache createModel() {
		return new BloodOxygenLongCache();
	}

	/** The record with this measure uid, or null. */
	public BloodOxygenLong queryByMeasureUid(String measureUid) {
		return getCache().queryForMeasureUID(measureUid);
	}
}
