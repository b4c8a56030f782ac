/*
 * Progress display that tasks and loaders show, update and dismiss.
 */
package com.sellarel.framework.task;

public interface ProgressHandler {
	
	void show();
	
	void setProgress(Integer progress);
	
	void dismiss();

}
