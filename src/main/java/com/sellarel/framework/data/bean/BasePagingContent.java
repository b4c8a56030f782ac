package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * A row of a paged list that belongs to an account, with the sync state it shares with the
 * server (BaseIdSyncDatabaseObject).
 */
public class BasePagingContent extends BaseIdSyncDatabaseObject<Integer> {

	public final static String NAME_FIELD_ACCOUNT = "master_account_id";

	private static final long serialVersionUID = 1L;

	@DatabaseField(foreign = true, columnName = NAME_FIELD_ACCOUNT)
	private Account belongAccount;

	public Account getBelongAccount() {
		return belongAccount;
	}

	public void setBelongAccount(Account belongAccount) {
		this.belongAccount = belongAccount;
	}
}
