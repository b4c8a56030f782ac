/*
 * Keyed variant of the measurement controller: it reads one account's records of type T from the
 * local ORMLite database in pages and packs them for upload. read builds a single query from the
 * attached account, the requested time range, the 1201 deletion flag and the proxy state.
 * getSourcePacked sends 1001 to packAdd and 1201 to joinRecordIds.
 */
package com.sellarel.cloud.measure;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.dao.KeyedMessageDao;
import com.sellarel.mcloud.dao.contract.PackableDao;
import com.sellarel.mcloud.dao.contract.ReadableDao;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按键读取的测量数据的读取与装包，非缓存模式。
 *
 * @param <K>
 */
public abstract class KeyedMeasureDataController<K, T extends BaseMeasureData, S extends RangeValue> extends KeyedMessageDao<K, T, RangeValue> implements ReadableDao<T>, PackableDao<T, String> {

	// 用于存放分组的信息
	private List<MeasureStatistical> groupData = new ArrayList<>();
	// 用于存放各分组下的测量数据
	private List<List<T>> childData = new ArrayList<>();


	/***
	 * 读取分页数据
	 *
	 * @param selections 筛选条件，包括数量及范围。
	 */
	@Override
	public List<T> read(K key, DataQuery<RangeValue> selections) {

		// Null comes back when the controller is not valid, when selections is null or its limit
		// is negative, and when the query throws.
		if (!isValid()) {
			return null;
		}

		// 容错
		if (null == selections || selections.getLimit() < 0) {
			return null;
		}
		try {
			Dao<T, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

			// Newest records come first, cut to the requested page size.
			queryBuilder.orderBy("measureTime", false);
			queryBuilder.limit((long) selections.getLimit());

			// Each condition is joined with and(). Rows flagged 1201 are left out, and a proxy
			// contact limits the result to that contact's test-created rows.
			Where<T, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			// 在给定的参数上限和下限中间，当前状态为“双边包括”
			where.between("measureTime", RangeValue.upperBoundOf(selections), RangeValue.lowerBoundOf(selections));
			where.and();
			where.ne("actionFlag", 1201);

			// 代测时只查询该代理人的测量数据
			if (getProxyPerson() != null) {
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				where.eq("master_contact_person_id", getProxyPerson().getId());
			} else {
				where.and();
				where.eq("isTestCreateData", false);
			}

			PreparedQuery<T> preparedQuery = queryBuilder.prepare();
			FrameworkLog.logDebug(GeguaDataController.class.getSimpleName(), String.format("%s查询分页数据：%s", getClass().getSimpleName(), preparedQuery.getStatement()));
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 获得T的集合并装包。
	 *
	 * @param actionFlag 包装类型：1001 新增，1201 删除
	 */
	public String getSourcePacked(int actionFlag) {
		// Flags other than 1001 and 1201 return null without reading.
		switch (actionFlag) {
			case 1001:
				return (String) packAdd(getSource(actionFlag));
			case 1201:
				return joinRecordIds(getSource(Integer.valueOf(actionFlag)));

		}
		return null;
	}

	/**
	 * 将数据的记录ID以逗号拼接，用于删除数据的装包。
	 *
	 * @param list 需要装包的数据列表
	 */
	public String joinRecordIds(List<T> list) {
		// Null or empty input returns null. Records with a null ID are skipped, so IDs 4, null and
		// 9 give "4,9", and all-null IDs give null.
		if (list == null || list.size() == 0)
			return null;
		String result = null;
		boolean isFrist = true;

		for (T t : list) {
			Integer id = t.getRecordID();
			if (id == null)
				continue;
			if (isFrist) {
				result = new String("");
				result += id;
				isFrist = false;
			} else {
				result += ",";
				result += id;
			}
		}
		FrameworkLog.logVerbose(this.getClass().getSimpleName(), "--->装包得到的delete数据集合:" + result);
		return result;
	}

}
