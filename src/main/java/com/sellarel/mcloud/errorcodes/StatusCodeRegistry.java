/*
 * Supplies the status-code tables for each module kind. getInstance hands out one registry, and
 * createTable builds a table on demand for a kind number and stores it in the inherited tables
 * map.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.framework.data.lookup.LookupRegistry;

public class StatusCodeRegistry extends LookupRegistry {
	private static LookupRegistry instance;

	public static LookupRegistry getInstance() {
		if (instance == null) {
			instance = new StatusCodeRegistry();
		}
		return instance;
	}

	@Override
	protected boolean createTable(int kind) {
		// Kinds 10 to 19 except 17 each store a fresh table under the kind and return true; kind
		// 17 and any other number fall back to LookupRegistry.
		switch (kind) {
		case 10:
			getTables().put(kind, new LogCodeTable());
			return true;
		case 11:
			getTables().put(kind, new CommonCodeTable());
			return true;
		case 12:
			getTables().put(kind, new GroupCodeTable());
			return true;
		case 13:
			getTables().put(kind, new MeasureCodeTable());
			return true;
		case 14:
			getTables().put(kind, new ServiceCodeTable());
			return true;
		case 15:
			getTables().put(kind, new SetCodeMessages());
			return true;
		case 16:
			getTables().put(kind, new ContactCodeTable());
			return true;
		case 18:
			getTables().put(kind, new TradeCodeTable());
			return true;
		case 19:
			getTables().put(kind, new MedicationCodeTable());
			return true;
		default:
			return super.createTable(kind);
		}
	}
}
