/*
 * Wraps one of three outcomes: OK, Denied or Canceled.
 */
package com.sellarel.mcloud.event;

public class ResultEvent {

	private ResultState state;
	
	public ResultEvent(ResultState state) {
		this.state = state;
	}
	
	public enum ResultState{
		OK,Denied,Canceled;
	}
	
}
