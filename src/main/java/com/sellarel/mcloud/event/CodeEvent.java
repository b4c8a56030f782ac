/*
 * Carries a single public int status code, set once at construction.
 */
package com.sellarel.mcloud.event;

public class CodeEvent {
	public int code;
	
	public CodeEvent(int code){
		this.code = code;
	}
}
