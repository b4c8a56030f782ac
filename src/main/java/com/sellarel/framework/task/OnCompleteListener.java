/*
 * Callback that receives a task id and its untyped result.
 */
package com.sellarel.framework.task;

public interface OnCompleteListener{

	void onComplete(int taskId, Object result);
	
}
