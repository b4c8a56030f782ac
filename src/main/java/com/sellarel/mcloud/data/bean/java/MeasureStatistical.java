package com.sellarel.mcloud.data.bean.java;

/**
 * One month of a history list: its name ("03"), its first and last second (seconds since 1970,
 * as text), the number of records and of abnormal ones.
 */
public class MeasureStatistical {

	private String measureMonth;

	private String measureMonthStart;

	private String measureMonthEnd;

	private String measureSumTimes;

	private String measureExceptionTimes;

	public String getMeasureMonth() {
		return measureMonth;
	}

	public void setMeasureMonth(String measureMonth) {
		this.measureMonth = measureMonth;
	}

	public String getMeasureMonthStart() {
		return measureMonthStart;
	}

	public void setMeasureMonthStart(long measureMonthStart) {
		this.measureMonthStart = String.valueOf(measureMonthStart);
	}

	public String getMeasureMonthEnd() {
		return measureMonthEnd;
	}

	public void setMeasureMonthEnd(long measureMonthEnd) {
		this.measureMonthEnd = String.valueOf(measureMonthEnd);
	}

	public String getMeasureSumTimes() {
		return measureSumTimes;
	}

	public void setMeasureSumTimes(String measureSumTimes) {
		this.measureSumTimes = measureSumTimes;
	}

	public String getMeasureExceptionTimes() {
		return measureExceptionTimes;
	}

	public void setMeasureExceptionTimes(String measureExceptionTimes) {
		this.measureExceptionTimes = measureExceptionTimes;
	}
}
