package com.sellarel.mcloud.rule;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule library (RuleItem rows, read from the database on first use): the abnormal level of a
 * record and the picture of a level. A record is judged by its kind (getMeasureName) and its
 * values value1 and value2 (toMap).
 */
public class NewRuleCache extends DataCache<RuleItem> {

	private boolean loaded;

	/** The first rule of the record's kind whose ranges hold its values, or null. */
	public RuleItem matchRuleItem(BaseMeasureData data, Account account, ContactPerson contact) {
		ensureLoaded();
		Map<String, String> values = new HashMap<String, String>();
		data.toMap(values);
		Float value1 = parse(values.get("value1"));
		Float value2 = parse(values.get("value2"));
		for (RuleItem item : items) {
			if (!data.getMeasureName().equals(item.getTag())) {
				continue;
			}
			if (value1 != null && !item.matches1(value1)) {
				continue;
			}
			if (value2 != null && !item.matches2(value2)) {
				continue;
			}
			return item;
		}
		return null;
	}

	/** The picture address of a level of a kind, or null. */
	public String findImageUrl(String tag, Integer state) {
		ensureLoaded();
		for (RuleItem item : items) {
			if (tag.equals(item.getTag()) && state != null && item.getState() == state) {
				return item.getImageUrl();
			}
		}
		return null;
	}

	@Override
	public void clear() {
		super.clear();
		loaded = false;
	}

	private synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		try {
			List<RuleItem> rows = DatabaseHelper.getInstance().<com.j256.ormlite.dao.Dao<RuleItem, Integer>, RuleItem>getDao(RuleItem.class)
					.queryForAll();
			addAll(rows);
			loaded = true;
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private static Float parse(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Float.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
