/*
 * Lets one part of the program leave an object under a string key in a static map for another part
 * to pick up later.
 */
package com.sellarel.cloud.base.other;

import java.util.HashMap;

public class TemporaryData {

	public static String CONTACT_PERSON_ID = "contact_person_id";
	public static String SINGLE_BO = "SINGLE_BO";
	public static String SINGLE_BP = "SINGLE_BP";
	public static String SINGLE_ET = "SINGLE_ET";
	public static String SINGLE_ECG = "SINGLE_ECG";
	public static String SINGLE_BS = "SINGLE_BS";
	public static String SINGLE_FH = "SINGLE_FH";
	public static String SINGLE_HD = "SINGLE_HD";
	public static String SINGLE_FHM = "SINGLE_FHM";
	public static String SINGLE_DF = "SINGLE_DF";

	private static HashMap<String, Object> hm = new HashMap<String, Object>();

	public static void save(String key, Object object) {
		// Saving again under the same key replaces the earlier value.
		hm.put(key, object);
	}

	// Returns the stored value and removes it, so it can be read only once.
	public static Object get(String key) {
		return hm.remove(key);
	}

	/**
	 * Lets callers tell a missing key from a stored null, since get returns null for both.
	 */
	public static boolean containsKey(String key) {
		return hm.containsKey(key);
	}
	
	public static void clear(){
		hm.clear();
	}
}
