/*
 * Its callbacks are empty by default, so subclasses override only the stages they need.
 */
package com.sellarel.framework.task;

public class TaskListener {

	public void onCancelled(int taskId) {

	};

	public void onPostExecute(int taskId,TaskResult result) {

	};

	public void onPreExecute(int taskId) {

	};

}
