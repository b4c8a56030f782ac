package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BasePagingContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag of the account's tag list (requestTagList), kept per account and tag type; its JSON keys
 * are its column names.
 */
@DatabaseTable(tableName = "Labeling")
public class Labeling extends BasePagingContent {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String text;

	@DatabaseField(columnName = "label_type")
	private String labelType;

	public Labeling() {
	}

	/** The tags under "root" of a requestTagList answer; empty without them. */
	public static List<Labeling> create(JSONObject json) {
		List<Labeling> labels = new ArrayList<Labeling>();
		JSONArray root = json == null ? null : json.optJSONArray("root");
		if (root == null) {
			return labels;
		}
		for (int i = 0; i < root.length(); i++) {
			JSONObject item = root.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Labeling label = new Labeling();
			if (item.has("id") && !item.isNull("id")) {
				label.setId(item.optInt("id"));
			}
			label.text = item.optString("text", null);
			label.labelType = item.optString("label_type", null);
			labels.add(label);
		}
		return labels;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabelType() {
		return labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}
}
