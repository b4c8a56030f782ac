/*
 * Holds health questionnaire entries as rows and builds them from the "root" array of a server
 * answer. The answer value is the only field with a setter, so it is the one callers change after
 * loading.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.network.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question of the health questionnaire: profileid is its key, the value its answer ("Y"/"N" for
 * yes-no questions), the description the question's text.
 */
@DatabaseTable(tableName = "QAHealth")
public class QAHealth extends BaseIdDatabaseObject<Integer> {

	@DatabaseField
	protected String profileidKey;
	@DatabaseField
	protected String profileidValue;
	@DatabaseField
	protected String profileidDescription;

	public String getProfileidKey() {
		return profileidKey;
	}

	public String getProfileidValue() {
		return profileidValue;
	}

	public void setProfileidValue(String profileidValue) {
		this.profileidValue = profileidValue;
	}

	public String getProfileidDescription() {
		return profileidDescription;
	}

	/** The questions of an answer {"root":[{profileid, value, description}, ...]}. */
	public static List<QAHealth> createQAHealthList(JsonResponse response) {
		List<QAHealth> list = new ArrayList<QAHealth>();
		JSONObject json = response.getJsonObject();
		// A missing or null "root", or an answer without a JSON body, gives an empty list.
		if (json == null || json.isNull("root")) {
			return list;
		}
		try {
			JSONArray array = json.getJSONArray("root");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				QAHealth qa = new QAHealth();
				// getString throws when profileid is missing, which ends the loop; questions
				// parsed before that element are still returned.
				qa.profileidKey = o.getString("profileid");
				// The explicit isNull check keeps a missing or JSON-null value as null, so an
				// unanswered question reads as null rather than as text.
				qa.profileidValue = o.isNull("value") ? null : o.optString("value", null);
				qa.profileidDescription = o.optString("description", null);
				list.add(qa);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
