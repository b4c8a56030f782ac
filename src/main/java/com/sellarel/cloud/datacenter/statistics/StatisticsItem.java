package com.sellarel.cloud.datacenter.statistics;

/**
 * One row of a statistics page: a state (abnormal level), its name and colour, and how many records
 * had it in the page's window.
 */
public class StatisticsItem {

	private final int state;
	private final String name;
	private final int color;
	private final int count;

	public StatisticsItem(int state, String name, int color, int count) {
		this.state = state;
		this.name = name;
		this.color = color;
		this.count = count;
	}

	public int getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}

	public int getCount() {
		return count;
	}
}
