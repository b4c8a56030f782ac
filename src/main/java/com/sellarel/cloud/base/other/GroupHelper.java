package com.sellarel.cloud.base.other;

import android.content.Context;

import com.sellarel.cloud.base.task.ShareTask;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;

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
}
