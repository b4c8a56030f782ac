package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * Column names are public constants so queries can use the same names as the ORM mapping.
 */
public class BaseIdSyncDatabaseObject<K> extends BaseIdDatabaseObject<K> {

	public final static String NAME_FIELD_ACTION_FLAG = "actionFlag";
	public final static String NAME_FIELD_STATE_FLAG = "stateFlag";
	public final static String NAME_FIELD_UPTIME = "uptime";

	@DatabaseField(columnName = NAME_FIELD_UPTIME)
	protected Long uptime;
	@DatabaseField(columnName = NAME_FIELD_STATE_FLAG)
	private Integer stateFlag = STATE_NOT_SYNCHRONIZED;
	@DatabaseField(columnName = NAME_FIELD_ACTION_FLAG)
	private Integer actionFlag;

	/**
	 * 基础状态.
	 */
	protected final static int STATE_BASE = 0;
	/**
	 * 记录未同步的状态。
	 */
	public final static int STATE_NOT_SYNCHRONIZED = 1;
	/**
	 * 已同步.
	 */
	public final static int STATE_SYNCHRONIZED = 2;
	/**
	 * 正常的操作.
	 */
	public final static int ACTION_NORMAL = 1000;

	private static final long serialVersionUID = -3764344525784479859L;

	/**
	 * @return the uptime
	 */
	public Long getUptime() {
		return uptime;
	}

	/**
	 * @param uptime
	 *            the uptime to set
	 */
	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

	/**
	 * @return the stateFlag
	 */
	public Integer getStateFlag() {
		return stateFlag;
	}

	/**
	 * @param stateFlag
	 *            the stateFlag to set
	 */
	public void setStateFlag(Integer stateFlag) {
		this.stateFlag = stateFlag;
	}

	/**
	 * @param actionFlag
	 *            the actionFlag to set
	 */
	public void setActionFlag(Integer actionFlag) {
		this.actionFlag = actionFlag;
	}

	/**
	 * @return the actionFlag
	 */
	public Integer getActionFlag() {
		return actionFlag;
	}

}
