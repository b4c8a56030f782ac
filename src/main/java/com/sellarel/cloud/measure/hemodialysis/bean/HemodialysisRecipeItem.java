package com.sellarel.cloud.measure.hemodialysis.bean;

/**
 * One row of /api/hdRecipeList: the recipe's id, its time in seconds and its content.
 */
public class HemodialysisRecipeItem {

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
