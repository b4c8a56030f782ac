package com.sellarel.framework.data.controller.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellarel.framework.data.bean.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The module specifications the user and the server set for one account, kept in the account's
 * preferences. Without stored ones, resetDefaults supplies the modules' defaults.
 */
public abstract class ModuleSpecificationManager {

	private static final String KEY = "specifications";

	protected Account account;

	private Context context;

	private List<ModuleSpecification> specifications;

	protected ModuleSpecificationManager(Account account, Context context) {
		this.account = account;
		this.context = context.getApplicationContext();
	}

	/** Stores the modules' default specifications. */
	public abstract void resetDefaults();

	public void setSpecifications(List<ModuleSpecification> specifications) {
		saveSpecifications(specifications);
	}

	public synchronized void saveSpecifications(List<ModuleSpecification> specifications) {
		this.specifications = new ArrayList<ModuleSpecification>(specifications);
		preferences().edit().putString(KEY, new Gson().toJson(this.specifications)).apply();
	}

	/** The stored specifications (the defaults the first time). */
	public synchronized List<ModuleSpecification> getSpecifications() {
		if (readStored() == null) {
			resetDefaults();
		}
		return specifications == null ? new ArrayList<ModuleSpecification>() : specifications;
	}

	/** The specifications stored so far, or null before any are. */
	private synchronized List<ModuleSpecification> readStored() {
		if (specifications == null) {
			String json = preferences().getString(KEY, null);
			if (json != null) {
				specifications = new Gson().fromJson(json, new TypeToken<List<ModuleSpecification>>() {
				}.getType());
			}
		}
		return specifications;
	}

	/** The stored specifications by version; 0 holds the current ones. */
	public SparseArray<List<ModuleSpecification>> getSpecificationList() {
		SparseArray<List<ModuleSpecification>> list = new SparseArray<List<ModuleSpecification>>();
		list.put(0, getSpecifications());
		return list;
	}

	/** The specification stored for the module, or null (the module then uses its own default). */
	public ModuleSpecification findSpecification(String moduleId) {
		List<ModuleSpecification> stored = readStored();
		for (ModuleSpecification specification : stored == null ? new ArrayList<ModuleSpecification>() : stored) {
			if (moduleId != null && moduleId.equals(specification.getModuleId())) {
				return specification;
			}
		}
		return null;
	}

	/** Forgets the specifications held in memory. */
	public synchronized void release() {
		specifications = null;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("module_specifications_" + (account == null ? -1 : account.getId()),
				Context.MODE_PRIVATE);
	}
}
