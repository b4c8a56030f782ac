package com.sellarel.framework.network;

import com.sellarel.framework.task.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer in the envelope {"errno":0,"err":"","data":{...}}: code and message from
 * errno/err, and the data object.
 */
public class JsonResponse extends TaskResult {

	private JSONObject data;

	public JsonResponse() {
	}

	/**
	 * Reads the envelope from the response text; text that is no JSON object gives code 10005
	 * (server error).
	 */
	public static JsonResponse parse(String body) {
		JsonResponse response = new JsonResponse();
		try {
			JSONObject envelope = new JSONObject(body);
			response.setCode(envelope.optInt("errno", 0));
			response.setMessage(envelope.optString("err", null));
			response.data = envelope.optJSONObject("data");
		} catch (JSONException e) {
			response.setCode(10005);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject getJson() {
		return data;
	}

	public JSONObject getJsonObject() {
		return data;
	}
}
