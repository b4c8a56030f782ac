/*
 * Stores two integers for the blood pressure result page, a version and a show count, in one
 * singleton preference store under the config key "bpm_result_page". Each setter writes a
 * one-entry map; each getter passes its argument to getValue as the fallback.
 */
package com.sellarel.cloud.base.preference;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.preference.PreferenceStore;

import java.util.HashMap;

/**
 * 血压结果页共用的SharedPreference，保存版本号及显示次数
 */
public class BpmResultPrefs extends PreferenceStore {

	private static BpmResultPrefs instance;

	private BpmResultPrefs() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized BpmResultPrefs getInstance() {

		if (instance == null) {
			instance = new BpmResultPrefs();
		}

		return instance;
	}

	@Override
	protected Context getContext() {
		// Uses the application object as context, so the store holds no Activity.
		return CloudApplication.getInstance();
	}

	public void setVersion(int version){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("version", version);
		write(map);
	}
	
	/**
	 * The argument is only the fallback for getValue and is not stored.
	 */
	public int getVersion(int version){
		return getValue("version", version);
	}
	
	public void setShowCounts(int count){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("show_counts", count);
		write(map);
	}
	
	public int getShowCounts(int count){
		return getValue("show_counts", count);
	}
	
	
	@Override
	protected String getConfigKey() {
		return "bpm_result_page";
	}
}
