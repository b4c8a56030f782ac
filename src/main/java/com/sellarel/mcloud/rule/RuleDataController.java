package com.sellarel.mcloud.rule;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.sellarel.cloud.base.task.NameVersionTask;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.db.DatabaseHelper;

import org.json.JSONArray;

import java.sql.SQLException;
import java.util.concurrent.Callable;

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
	public synchronized static RuleDataController getInstance() {

		// Create the instance if it doesn't exist.
		if (null == instance) {
			instance = new RuleDataController();
		}
		return instance;
	}	

	/**
	 * Downloads the rule library (the server's named catalogue "rule", NameVersionTask) and puts it
	 * in place of the RuleItem rows held; the cache reads the new rows on its next use. A failed
	 * request keeps the rows held.
	 */
	public void syncRules() {
		NameVersionTask task = new NameVersionTask("rule", null);
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int taskId, TaskResult result) {
				JSONArray root = result instanceof JsonResponse && result.getCode() == 0 && ((JsonResponse) result).getJson() != null
						? ((JsonResponse) result).getJson().optJSONArray("root") : null;
				if (root == null) {
					return;
				}
				final RuleItem[] items = new Gson().fromJson(root.toString(), RuleItem[].class);
				try {
					final Dao<RuleItem, Integer> dao = DatabaseHelper.getInstance().getDao(RuleItem.class);
					TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							dao.deleteBuilder().delete();
							for (RuleItem item : items) {
								item.setId(null);
								dao.create(item);
							}
							return null;
						}
					});
				} catch (SQLException e) {
					e.printStackTrace();
					return;
				}
				clearModel();
			}
		});
		task.execute();
	}

	protected NewRuleCache createDataSource() {
		// Each call builds a fresh cache.
		return new NewRuleCache();

	}
}
