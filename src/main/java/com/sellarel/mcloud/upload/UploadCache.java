package com.sellarel.mcloud.upload;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * The stored upload queue: flush(entity) keeps an attachment until it is on the server; the
 * queries find an account's attachments by state.
 */
public class UploadCache extends BaseAccountDao<UploadEntity> {

	private static final String ACCOUNT = "master_account_id";

	private static Where<UploadEntity, Integer> where(Account account) throws SQLException {
		Dao<UploadEntity, Integer> dao = DatabaseHelper.getInstance().getDao(UploadEntity.class);
		return dao.queryBuilder().where().eq(ACCOUNT, account.getId());
	}

	/** The account's record attachments (those with a record table) in the state; null without an account or on error. */
	public static List<UploadEntity> query(Account account, int state) {
		if (account == null) {
			return null;
		}
		try {
			return where(account).and().eq("state", state).and().isNotNull("declareClazz").query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The account's attachments that are only a file (onlyPath) or only a record's, in the state. */
	public static List<UploadEntity> queryOnlyPath(Account account, int state, boolean onlyPath) {
		if (account == null) {
			return null;
		}
		try {
			Where<UploadEntity, Integer> w = where(account).and().eq("state", state).and();
			return (onlyPath ? w.isNull("declareClazz") : w.isNotNull("declareClazz")).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The account's attachments of the type in the state. */
	public static List<UploadEntity> queryList(Account account, int type, int state) {
		if (account == null) {
			return null;
		}
		try {
			return where(account).and().eq("type", type).and().eq("state", state).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Whether the record (of the type) already has an attachment stored. */
	public static boolean existsForRecord(Account account, int type, long recordId) {
		if (account == null) {
			return false;
		}
		try {
			return where(account).and().eq("type", type).and().eq("localRecordId", recordId).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Whether the file is already stored under the name. */
	public static boolean existsForFile(Account account, String fileName, String filePath) {
		if (account == null) {
			return false;
		}
		try {
			return where(account).and().eq("fileName", fileName).and().eq("localFilePath", filePath).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
