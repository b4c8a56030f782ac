package com.sellarel.mcloud.rule;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rule library (RuleItem rows, read from the database on first use): the rules of a
 * measurement kind, which each record hands to RuleMatcher (getRulesCollects), the rule a record
 * matches, and the picture of a level.
 */
public class NewRuleCache extends DataCache<RuleItem> {

	private boolean loaded;

	/** The rule the record matches among the rules of its kind (RuleMatcher), or null. */
	public RuleItem matchRuleItem(BaseMeasureData data, Account account, ContactPerson contact) {
		return (RuleItem) RuleManager.getInstance().findMatchingRule(data);
	}

	/** The library's rules of a kind for a measuring period (null: any), in the library's order. */
	public List<Rule> findRules(String tag, Integer period) {
		ensureLoaded();
		List<Rule> rules = new ArrayList<Rule>();
		for (RuleItem item : items) {
			if (tag.equals(item.getTag()) && (item.getPeriod() == null || item.getPeriod().equals(period))) {
				rules.add(item);
			}
		}
		return rules;
	}

	/** The picture address of a level of a kind, or null. */
	public String findImageUrl(String tag, Integer state) {
		ensureLoaded();
		for (RuleItem item : items) {
			if (tag.equals(item.getTag()) && state != null && state.equals(item.getState())) {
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
			e.printStackTrace();
		}
	}
}
