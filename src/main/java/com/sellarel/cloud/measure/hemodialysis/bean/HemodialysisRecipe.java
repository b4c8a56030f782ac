package com.sellarel.cloud.measure.hemodialysis.bean;

/**
 * One recipe from /api/hdRecipe: its id, its time in seconds and its content.
 */
public class HemodialysisRecipe {

	private String id;
	private String time;
	private String content;

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
