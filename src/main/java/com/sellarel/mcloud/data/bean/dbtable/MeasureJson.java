package com.sellarel.mcloud.data.bean.dbtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields every synced record shares (recordid, measureuid, source, readme, x, y, z,
 * state, uptime) from the server's JSON; absent keys keep their values. The record then counts
 * as synced (state flag 2).
 */
final class MeasureJson {

	private MeasureJson() {
	}

	static void read(JSONObject json, BaseMeasureData item) throws JSONException {
		if (json.has("recordid") && !json.isNull("recordid")) {
			item.setRecordID(json.getInt("recordid"));
		}
		if (json.has("measureuid") && !json.isNull("measureuid")) {
			item.setMeasureUID(json.getString("measureuid"));
		}
		if (json.has("source") && !json.isNull("source")) {
			item.setSource(json.getString("source"));
		}
		if (json.has("readme") && !json.isNull("readme")) {
			item.setReadme(json.getString("readme"));
		}
		if (json.has("x") && !json.isNull("x")) {
			item.setX(json.getDouble("x"));
		}
		if (json.has("y") && !json.isNull("y")) {
			item.setY(json.getDouble("y"));
		}
		if (json.has("z") && !json.isNull("z")) {
			item.setZ(json.getDouble("z"));
		}
		if (json.has("state") && !json.isNull("state")) {
			item.setAbnormal(json.getInt("state"));
		}
		if (json.has("uptime") && !json.isNull("uptime")) {
			item.setUptime(json.getLong("uptime"));
		}
		item.setStateFlag(2);
	}
}
