package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseDatabaseObject;

/**
 * One health reminder of an account: the time of day "HH:mm" (and the same as the number HHmm, by
 * which the list is ordered), the weekdays it repeats on (bit i = weekday i, Sunday 0; 0 rings
 * once), its label and whether it is on.
 */
@DatabaseTable(tableName = "Clock")
public class Clock extends BaseDatabaseObject {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "id")
	private Integer clockID;

	@DatabaseField(columnName = "accountID")
	private Integer accountID;

	@DatabaseField(columnName = "clockTime")
	private String clockTime;

	@DatabaseField(columnName = "timemillis")
	private int timemillis;

	@DatabaseField(columnName = "repetition")
	private int repetition;

	@DatabaseField(columnName = "label")
	private String label;

	@DatabaseField(columnName = "switchState")
	private boolean switchState;

	public Integer getClockID() {
		return clockID;
	}

	public void setAccountID(Integer accountID) {
		this.accountID = accountID;
	}

	public String getClockTime() {
		return clockTime;
	}

	public void setClockTime(String clockTime) {
		this.clockTime = clockTime;
	}

	public void setTimemillis(int timemillis) {
		this.timemillis = timemillis;
	}

	public int getRepetition() {
		return repetition;
	}

	public void setRepetition(int repetition) {
		this.repetition = repetition;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSwitchState() {
		return switchState;
	}

	public void setSwitchState(boolean switchState) {
		this.switchState = switchState;
	}

	@Override
	public String toString() {
		return "Clock{id=" + clockID + ", time=" + clockTime + ", repetition=" + repetition + ", label=" + label
				+ ", on=" + switchState + "}";
	}
}
