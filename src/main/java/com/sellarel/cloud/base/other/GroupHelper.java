package com.sellarel.cloud.base.other;

import android.content.Context;

import com.google.gson.Gson;
import com.sellarel.cloud.base.task.BaseCloudTask;
import com.sellarel.cloud.base.task.ShareTask;
import com.sellarel.cloud.share.api.ShareApi;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Share requests about a service group, run as tasks. */
public class GroupHelper {

	/**
	 * Asks the server for the share content of service group groupId (shareType "invite_service");
	 * listener gets the answer.
	 */
	public static void doShareServiceTask(Context context, String accessToken, String shareType, int groupId,
			ProgressHandler progress, TaskListener listener) {
		ShareTask task = new ShareTask(accessToken, shareType, groupId);
		task.setProgressHandler(progress);
		task.setListener(listener);
		task.execute();
	}

	/**
	 * Asks the server for the share page of measurement records of a type (recordShareUrl): one
	 * record (recordId), the records up to a measurement (measureUid), or a month (yyyyMM); the
	 * listener gets the answer, whose "url" is the page.
	 */
	public static void doShareUrlRecordTask(Context context, String accessToken, String type, Integer recordId,
			String measureUid, String yyyyMM, ProgressHandler progress, TaskListener listener) {
		Map<String, Object> params = shareParams(accessToken, type);
		putIfSet(params, "recordid", recordId);
		putIfSet(params, "measureuid", measureUid);
		putIfSet(params, "yyyymm", yyyyMM);
		runShareUrlTask(params, progress, listener);
	}

	public static void doShareUrlRecordTask(Context context, String accessToken, String type, Integer recordId,
			String measureUid, String yyyyMM, TaskListener listener) {
		doShareUrlRecordTask(context, accessToken, type, recordId, measureUid, yyyyMM, null, listener);
	}

	/** The share page of a trend curve: recentDay days from startYYYYMMDD, up to measureUid. */
	public static void doCurveShareUrlRecordTask(Context context, String accessToken, String type, int recentDay,
			String measureUid, String startYYYYMMDD, ProgressHandler progress, TaskListener listener) {
		Map<String, Object> params = shareParams(accessToken, type);
		params.put("subtype", "curve");
		params.put("recentday", recentDay);
		putIfSet(params, "measureuid", measureUid);
		putIfSet(params, "startday", startYYYYMMDD);
		runShareUrlTask(params, progress, listener);
	}

	/** The share page of one ECG segment of a record: segmentId, duration seconds long. */
	public static void doWaveShareUrlRecordTask(Context context, String accessToken, String type, Integer recordId,
			int segmentId, int duration, ProgressHandler progress, TaskListener listener) {
		Map<String, Object> params = shareParams(accessToken, type);
		params.put("subtype", "segment");
		putIfSet(params, "recordid", recordId);
		params.put("segmentid", segmentId);
		params.put("duration", duration);
		runShareUrlTask(params, progress, listener);
	}

	/** The share page of a weight trend curve; trendType picks body fat or muscle (null: weight). */
	public static void doWeightCurveShareUrlRecordTask(Context context, String accessToken, String type, int recentDay,
			String trendType, String measureUid, String startYYYYMMDD, ProgressHandler progress, TaskListener listener) {
		Map<String, Object> params = shareParams(accessToken, type);
		params.put("subtype", "curve");
		params.put("recentday", recentDay);
		putIfSet(params, "trendtype", trendType);
		putIfSet(params, "measureuid", measureUid);
		putIfSet(params, "startday", startYYYYMMDD);
		runShareUrlTask(params, progress, listener);
	}

	/** The share page of a type's table (e.g. the blood sugar day table) from startYYYYMMDD on. */
	public static void doTableShareUrlRecordTask(Context context, String accessToken, String type,
			String startYYYYMMDD, ProgressHandler progress, TaskListener listener) {
		Map<String, Object> params = shareParams(accessToken, type);
		params.put("subtype", "table");
		putIfSet(params, "startday", startYYYYMMDD);
		runShareUrlTask(params, progress, listener);
	}

	/** The share page of a type's statistics. */
	public static void doStatShareUrlRecordTask(Context context, String accessToken, String type,
			ProgressHandler progress, TaskListener listener) {
		Map<String, Object> params = shareParams(accessToken, type);
		params.put("subtype", "stat");
		runShareUrlTask(params, progress, listener);
	}

	private static Map<String, Object> shareParams(String accessToken, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("type", type);
		return params;
	}

	private static void putIfSet(Map<String, Object> params, String key, Object value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	private static void runShareUrlTask(final Map<String, Object> params, ProgressHandler progress,
			TaskListener listener) {
		BaseCloudTask task = new BaseCloudTask(0) {
			@Override
			protected TaskResult compute(Void... ignored) {
				JsonResponse response = new JsonResponse();
				try {
					ShareBean bean = RetrofitManager.createApi(ShareApi.class).recordShare(params).toBlocking().first();
					response.setData(new JSONObject(new Gson().toJson(bean)));
				} catch (JSONException e) {
					response.setCode(10005);
					response.setMessage(e.getMessage());
				} catch (RuntimeException e) {
					response.setCode(10001);
					response.setMessage(e.getMessage());
				}
				return response;
			}
		};
		task.setProgressHandler(progress);
		task.setListener(listener);
		task.execute();
	}
}
