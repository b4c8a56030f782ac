package com.sellarel.cloud.base.controller.module.manager;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;

import java.util.List;

/**
 * The modules (M) of each account and their specifications (S), as the server and the user set
 * them.
 */
public interface ModuleManager<M, S> {

	/** Which of an account's modules a list shows: all (public first), or the displayed ones. */
	enum ModuleFilterType {
		FILTER_TYPE_SINK_ALL, FILTER_TYPE_SINK_VISIABLE
	}

	boolean applyDisplayStatus(Account account);

	List<M> getAllModules();

	List<M> loadModules(Account account);

	M createModule(Account account, String className, boolean reuseCached);

	void fetchSpecifications(Account account, List<S> specifications, OnCompleteListener listener);

	void clearModules(Account account);

	boolean isModulesCached(Account account);

	List<M> getOrLoadModules(Account account);

	M getModuleByType(Account account, com.sellarel.cloud.base.controller.module.device.DeviceType2 device);

	List<M> getFilteredModules(Account account, ModuleFilterType filterType);

	List<S> getSpecifications(Account account);

	void resetSpecifications(Account account);

	S findSpecification(List<S> specifications, String moduleId);

	S findSpecificationById(Account account, String moduleId);
}
