/*
 * Keeps the label cache in step with the server for the account that is current when the manager
 * is built. loadTags answers from the local cache and falls back to syncFromServer only when
 * nothing of that type is stored. syncFromServer fetches the full tag list and hands it to
 * LabelingCache.saveLabels, which replaces the stored labels. checkTagVersion compares the
 * server's tag version with the one kept in AccountPreferences and starts a sync when they differ.
 */
package com.sellarel.cloud.base.label;

import android.os.AsyncTask;

import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TagListTask;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;

import org.json.JSONObject;

/**
 * 标签管理器
 */
public class LabelingManager {


	private LabelingCache cache = new LabelingCache();

	public LabelingManager() {
		// The account is fixed here; a later account switch in AccountProxy is not seen by this
		// cache.
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	public LabelingCache getCache() {
		return cache;
	}

	/***
	 * 从网络获取数据并存入数据库
	 */
	public void syncFromServer(String accessToken, final OnCompleteListener listener) {
		TagListTask tagListTask = new TagListTask(accessToken, null);
		tagListTask.setListener(new TaskListener() {

			@Override
			public void onPostExecute(int taskCode, TaskResult result) {
				super.onPostExecute(taskCode, result);

				JsonResponse response = (JsonResponse) result;
				// On a non-zero error code nothing is saved and the listener is never called.
				if (response.getErrorCode() == 0) {
					List<Labeling> tags = Labeling.create(response.getJson());
					getCache().saveLabels(tags, listener);
				}
			}
		});
		tagListTask.execute();
	}

	public void checkTagVersion() {

		new AsyncTask<Void, Void, TaskResult>() {

			@Override
			protected TaskResult doInBackground(Void... params) {
				return fetchTagVersion(params);
			}

			@Override
			protected void onPostExecute(TaskResult result) {
				onTagVersionResult(result);
			}

			protected TaskResult fetchTagVersion(Void... params) {
				return UrlFormatter.getInstance().requestTagVersion();
			}

			protected void onTagVersionResult(TaskResult result) {

				super.onPostExecute(result);
				// 如果请求数据未出现异常
				if (result == null || result.getErrorCode() != 0) {
					return;
				}

				JsonResponse response = (JsonResponse) result;
				JSONObject jsonObject = response.getJson();
				try {
					String oldTagVersion = AccountPreferences.getInstance().getTagVersion();
					FrameworkLog.logDebug(getClass().getSimpleName(), "old:" + oldTagVersion + ",new:" + jsonObject.getString("tagversion"));
					// Versions are compared ignoring case. The new version is stored before the
					// sync starts, and the sync gets a null listener, so its outcome is not
					// reported here.
					if (!oldTagVersion.equalsIgnoreCase(jsonObject.getString("tagversion"))) {
						AccountPreferences.getInstance().setTagVersion(jsonObject.getString("tagversion"));
						FrameworkLog.logDebug(getClass().getSimpleName(), "本次需要更新标签");
						syncFromServer(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();

	}

	public void loadTags(final String labelType, final OnCompleteListener listener) {

		// The cache is queried on the calling thread. A non-empty hit is delivered at once and no
		// request is made; listener is used without a null check.
		final List<Labeling> labels = getCache().findByLabelType(labelType);
		if (labels != null && !labels.isEmpty()) {
			listener.onComplete(0, labels);
			return;
		}

		syncFromServer(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), new OnCompleteListener() {

			@Override
			public void onComplete(int taskCode, Object result) {
				// Re-queries after saveLabels completes; if the server still gave no labels of
				// this type, the listener is not called at all.
				final List<Labeling> labels2 = getCache().findByLabelType(labelType);
				if (labels2 != null && !labels2.isEmpty()) {
					listener.onComplete(0, labels2);
				}
			}

		});

	}


}
