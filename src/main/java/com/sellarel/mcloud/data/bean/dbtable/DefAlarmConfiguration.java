package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseDatabaseObject;

/**
 * Marks that the default reminders of a version were given to an account once, and which clock
 * each of them became.
 */
@DatabaseTable(tableName = "DefAlarmConfiguration")
public class DefAlarmConfiguration extends BaseDatabaseObject {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "id")
	private Integer id;

	@DatabaseField(foreign = true, columnName = "foreign_account_id")
	private Account account;

	@DatabaseField(columnName = "version")
	private int version;

	@DatabaseField(columnName = "clockID")
	private Integer clockID;

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setClockID(Integer clockID) {
		this.clockID = clockID;
	}
}
