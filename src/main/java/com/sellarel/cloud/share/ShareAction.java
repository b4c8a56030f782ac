/*
 * A one-method contract: implementers start their share action from execute().
 */
package com.sellarel.cloud.share;

/**
 * 推荐动作
 *
 */
public interface ShareAction {
	void execute();
}
