/*
 * Keeps one ModuleSpecificationManager per account id in a static SparseArray, created on demand
 * by getInstance and removed by releaseInstance after release runs. resetDefaults gathers each
 * module's default specification from DefaultModuleManager's modules for the account and stores
 * them. findSpecification scans a list for the first specification with the given module id.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;
import android.util.SparseArray;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 按账号管理模块配置。
 */

final class SpecificationManager extends ModuleSpecificationManager {

	private static SparseArray<SpecificationManager> instances = new SparseArray<>();

	protected SpecificationManager(Account account, Context context) {
		super(account, context);
	}

	private static boolean hasInstance(Account account) {
		// Dereferences the account, so a null account throws here.
		return (instances.indexOfKey(account.getId()) >= 0);
	}

	public static void createInstance(Context context, Account account) {
		if (!hasInstance(account)) {
			instances.put(account.getId(), new SpecificationManager(account,
					context));
		}
	}

	public static void releaseInstance(Account account) {
		if (hasInstance(account)) {
			instances.get(account.getId()).release();
			instances.delete(account.getId());
		}
	}

	public static SpecificationManager getInstance(Account account,
			Context context) {
		if (!hasInstance(account)) {
			createInstance(context, account);
		}
		return instances.get(account.getId());
	}

	@Override
    public void resetDefaults() {

		List<ModuleSpecification> specifications = new ArrayList<ModuleSpecification>();

        // May build the account's modules first; a null result, as for an invalid account, would
        // fail in the loop below.
        List<ModuleController<?>> modules = DefaultModuleManager.getInstance()
				.getOrLoadModules(account);

		for (ModuleController<?> module : modules) {
			specifications.add(module.getDefaultSpecification());
		}

		setSpecifications(specifications);
	}

	final static ModuleSpecification findSpecification(
            List<ModuleSpecification> specifications, String moduleId) {

		// Returns the first match, or null when the list is null or no id matches.
		if (null != specifications) {
            for (ModuleSpecification specification : specifications) {
				if (specification.getModuleId().equals(moduleId)) {
					return specification;
				}
			}
		}

		return null;
	}

}
