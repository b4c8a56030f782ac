/*
 * Maps a row of the UseLog table through ORMLite annotations: a time, an integer type code, an
 * agent id and a TEXT data payload, on top of the paging base class. The integer constants name
 * the kinds of record a row can hold. createHeader builds an in-memory row carrying only a time
 * and the header type. An extra entity slot lets callers attach any object to a row.
 */
package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UseLog")
public class UseLog extends BasePagingContent {

	public final static String NAME_FIELD_TIME = "time";
	public final static String NAME_FIELD_TYPE = "type";
	public final static String NAME_FIELD_AGENT = "agent";
	public final static String NAME_FIELD_DATA = "data";

	@DatabaseField(columnName = NAME_FIELD_TIME, defaultValue = "0")
	private Long time;
	@DatabaseField(columnName = NAME_FIELD_TYPE)
	private Integer type;
	@DatabaseField(columnName = NAME_FIELD_AGENT)
	private Long agentId;
	@DatabaseField(columnDefinition = "TEXT", columnName = NAME_FIELD_DATA)
	private String data;

	/**
	 * Not annotated, so it is never written to or read from the table and exists only on this
	 * instance.
	 */
	private Object entity;

	public final static int TYPE_HEADER = 0x1010;
	public final static int TYPE_RECORD_BP = 1;
	public final static int TYPE_RECORD_OXY = 2;
	public final static int TYPE_RECORD_ET = 3;
	public final static int TYPE_RECORD_BS = 4;
	public final static int TYPE_RECORD_FH = 5;
	public final static int TYPE_RECORD_ECG = 6;
	public final static int TYPE_RECORD_OXYL = 7;
	public final static int TYPE_RECORD_FM = 8;
	public final static int TYPE_RECORD_WEIGHT = 9;
	public final static int TYPE_RECORD_ULS = 13;
	public final static int TYPE_RECORD_UP = 14;
	public final static int TYPE_RECORD_MAX = 99;
	public final static int TYPE_RECORD_FHM = 18;
	public final static int TYPE_RECORD_DCG1 = 26;
	public final static int TYPE_RECORD_ECG_SEGMENT = 61;
	public final static int TYPE_RECORD_CHECK_LIST = 62;
	public final static int TYPE_RECORD_DF = 63;
    public final static int TYPE_RECORD_HD = 64;

	private static final long serialVersionUID = -4438383949459788412L;

	public UseLog() {
		super();
	}

	/**
	 * Unboxes the Long field, so a row whose time is null throws NullPointerException; getType and
	 * getAgentId unbox the same way, and a header from createHeader has no agent id set.
	 */
	public long getTime() {
		return time;
	}

	public String getData() {
		return data;
	}

	public int getType() {
		return type;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	public Object getEntity() {
		return entity;
	}

	public static UseLog createHeader(long time) {
		UseLog log = new UseLog();
		log.time = time;
		log.type = TYPE_HEADER;
		return log;
	}

	@Override
	public String toString() {
		return "[ id:" + getId() + ", type: " + getType() + ", data: "
				+ getData() + ", time: " + getTime() + " ]\n";
	}
}
