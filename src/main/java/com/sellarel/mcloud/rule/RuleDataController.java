package com.sellarel.mcloud.rule;

import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;

/**
 * Process-wide holder whose data model is a NewRuleCache.
 */
public class RuleDataController extends DataController{
	private static RuleDataController instance = null;

	@Override
	protected DataCache createModel() {
		// The framework model hook is routed through createDataSource, so the cache type is chosen
		// in one place.
		return createDataSource();
	}

	/**
	 * Preclude the possibility to instantiate a class from the outside world.
	 */
	private RuleDataController() {
		super();
	}

	/**
	 * Get existing instance of the {@link RuleDataController}, if any exist.
	 * Otherwise create a new instance of the {@link RuleDataController}.
	 * 
	 * @return The instance of the {@link RuleDataController}.
	 */
	public synchronized static RuleDataController ensureFragmentMap() {

		// Create the instance if it doesn't exist.
		if (null == instance) {
			instance = new RuleDataController();
		}
		return instance;
	}	

	protected NewRuleCache createDataSource() {
		// Each call builds a fresh cache.
		return new NewRuleCache();

	}
}
