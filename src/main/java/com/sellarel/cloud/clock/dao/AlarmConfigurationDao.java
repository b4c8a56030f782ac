/*
 * Gives ORMLite database access to alarm configuration rows keyed by account. One method deletes
 * an account's rows, and another checks whether a row exists for an account and version. Every
 * call to read returns null.
 */
package com.sellarel.cloud.clock.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.loader.AbstractRuleLoader;
import com.sellarel.mcloud.data.bean.dbtable.DefAlarmConfiguration;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class AlarmConfigurationDao extends AbstractRuleLoader<DefAlarmConfiguration> {

    @Override
    public List<DefAlarmConfiguration> read() {
        return null;
    }

    /**
     * Returns the number of rows deleted, or -1 when the database reports an SQLException.
     */
    public int deleteByAccount(Account acc) {
        try {
            Dao<DefAlarmConfiguration, Integer> defAlarmDao = DatabaseHelper.getInstance().getDao(DefAlarmConfiguration.class);
            DeleteBuilder<DefAlarmConfiguration, Integer> deleteBuilder = defAlarmDao.deleteBuilder();
            Where<DefAlarmConfiguration, Integer> where = deleteBuilder.where();
            where.eq("foreign_account_id", acc.getId());
            deleteBuilder.setWhere(where);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
	/**
	 * Returns true only when at least one row has both the account's id and the given version; no
	 * match or an SQLException gives false.
	 */
	public boolean existsForVersion(Account account,int version) {

		try {
			Dao<DefAlarmConfiguration, Integer> defAlarmDao = DatabaseHelper
					.getInstance().getDao(DefAlarmConfiguration.class);

			QueryBuilder<DefAlarmConfiguration, Integer> queryBuilder = defAlarmDao
					.queryBuilder();
			Where<DefAlarmConfiguration, Integer> where = queryBuilder.where();
			where.eq("foreign_account_id",
					account.getId());
			where.and();
			where.eq("version", version);
			// Both conditions are joined by and(), so a row from another account with the same
			// version does not count.
			List<DefAlarmConfiguration> list = defAlarmDao.query(queryBuilder
					.prepare());
			if (list != null && list.size() > 0)
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}
}
