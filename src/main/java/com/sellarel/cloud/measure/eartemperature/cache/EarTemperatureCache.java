package com.sellarel.cloud.measure.eartemperature.cache;

import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The account holder's temperature records (ear and basal, synced together as "et"): the rows
 * to sync and the month summaries of the history. Records deleted but not yet synced (action flag 1201) and
 * records taken for contacts are left out of the summaries.
 */
public class EarTemperatureCache extends BaseMeasureDataController<EarTemperature, RangeValue> {

	/** The new records as the sync request uploads them, or null without any. */
	@Override
	public String packAdd(List<EarTemperature> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		try {
			for (EarTemperature item : list) {
				array.put(item.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return array.toString();
	}
}
