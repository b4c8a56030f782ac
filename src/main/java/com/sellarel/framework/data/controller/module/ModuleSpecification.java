/*
 * Models one module's settings. parseList turns a server reply into fresh specifications, and the
 * getters and setters hold the fields. clone copies a specification so that its properties map can
 * change apart from the original. getSortOrder combines category and order into one number. The
 * type starts as HIDDEN, and only a reply or setter that says DISPLAY shows the module.
 */
package com.sellarel.framework.data.controller.module;

import com.sellarel.framework.network.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the server (or the module's default) says about one module: its id (the device id), where
 * it sorts, whether it shows, and free properties such as "default_install".
 */
public class ModuleSpecification implements Serializable, Cloneable {

	private String moduleId;
	private String moduleName;
	private String packageName;
	private String downloadLink;
	private String version;
	private String value;
	private Integer category;
	private Integer orderInCategory;
	private ModuleSpecificationType type = ModuleSpecificationType.HIDDEN;
	private HashMap<String, String> properties = new HashMap<String, String>();

	public String getModuleId() {
		return moduleId;
	}

	/**
	 * Fills moduleId; the reply's moduleid key comes in through here.
	 */
	public void setDeviceId(String deviceId) {
		this.moduleId = deviceId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** The setting characters of the module, one per SettingItem index. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public Integer getOrderInCategory() {
		return orderInCategory;
	}

	public void setOrderInCategory(Integer orderInCategory) {
		this.orderInCategory = orderInCategory;
	}

	/** Category first, then the order inside it. */
	public int getSortOrder() {
		// A missing category or order counts as 0. For example, category 2 with order 5 gives
		// 2005, and a null category with order 7 gives 7. Ranking stays category-first only while
		// orders stay below 1000.
		int c = category == null ? 0 : category;
		int o = orderInCategory == null ? 0 : orderInCategory;
		return c * 1000 + o;
	}

	public ModuleSpecificationType getType() {
		return type;
	}

	public void setType(ModuleSpecificationType type) {
		this.type = type;
	}

	public void putProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * The specifications of a module list reply: data.modules, each with moduleid, value, type
	 * (DISPLAY or HIDDEN), category, order and properties; null when the reply has none.
	 */
	public static List<ModuleSpecification> parseList(JsonResponse response) {
		JSONObject data = response == null ? null : response.getData();
		JSONArray array = data == null ? null : data.optJSONArray("modules");
		// A reply with no data or no modules array gives null, while an empty array gives an empty
		// list.
		if (array == null) {
			return null;
		}
		List<ModuleSpecification> list = new ArrayList<ModuleSpecification>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (item == null) {
				continue;
			}
			ModuleSpecification s = new ModuleSpecification();
			s.setDeviceId(item.optString("moduleid", null));
			s.setValue(item.optString("value", null));
			// Any type other than DISPLAY becomes HIDDEN, including a missing type. DISPLAY is
			// matched in any letter case.
			s.setType("DISPLAY".equalsIgnoreCase(item.optString("type")) ? ModuleSpecificationType.DISPLAY
					: ModuleSpecificationType.HIDDEN);
			// Category and order stay null when their keys are absent, so getSortOrder reads them
			// as 0. A present but non-numeric value becomes 0 through optInt.
			if (item.has("category")) {
				s.setCategory(item.optInt("category"));
			}
			if (item.has("order")) {
				s.setOrderInCategory(item.optInt("order"));
			}
			JSONObject properties = item.optJSONObject("properties");
			if (properties != null) {
				Iterator<String> keys = properties.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Every property value is kept as a string, whatever JSON type it had.
					s.putProperty(key, properties.optString(key));
				}
			}
			list.add(s);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ModuleSpecification clone() {
		try {
			ModuleSpecification copy = (ModuleSpecification) super.clone();
			// The map is copied so that properties put on the copy do not reach the original; the
			// strings and the enum stay shared between the two.
			copy.properties = (HashMap<String, String>) properties.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class is Cloneable, so super.clone does not throw here.
			throw new AssertionError(e);
		}
	}
}
