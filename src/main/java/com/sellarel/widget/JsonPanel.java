/*
 * Turns a JSON array string into a vertical stack of views. setJson parses the text,
 * JsonEntry.fromJsonArray turns each element into a holder of three optional strings, and each
 * holder becomes a large title row, a thin divider and a smaller detail row. Every successful
 * parse rebuilds the panel's children from scratch.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPanel extends LinearLayout {
	public JsonPanel(Context context) {
		this(context, null);
	}

	public JsonPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JsonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Vertical orientation is what stacks each title, divider and detail row from top to bottom.
	 */
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setJson(String json) {
		try {
			// The text is parsed before removeAllViews, so a string that is not a JSON array
			// leaves the current rows on screen. An element that is not an object makes
			// fromJsonArray throw after the clear, which leaves the panel empty.
			JSONArray array = new JSONArray(json);
			removeAllViews();
			List<JsonEntry> list = JsonEntry.fromJsonArray(array);
			for (JsonEntry en : list) {

				TextView tvItem = new TextView(getContext());
				tvItem.setText(en.typeName);
				tvItem.setPadding(0, 5, 0, 5);
				tvItem.setTextSize(18);
				tvItem.setTextColor(Color.parseColor("#4b4b4b"));
				addView(tvItem);

				View line = new View(getContext());
				// A full-width view two pixels high serves as the divider between the title and
				// the detail.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
				line.setBackgroundColor(Color.parseColor("#dcdcdc"));
				line.setLayoutParams(lp);
				addView(line);

				TextView tvDetail = new TextView(getContext());
				tvDetail.setText(en.result);
				tvDetail.setPadding(0, 5, 0, 5);
				tvDetail.setTextSize(16);
				tvDetail.setTextColor(Color.parseColor("#5d5d5d"));
				addView(tvDetail);
			}
		} catch (Exception e) {
		}
	}

	private static class JsonEntry {
		String type;
		String typeName;
		String result;

		/**
		 * Each key is copied only when it is present and not JSON null, so a missing key leaves
		 * its field null. type is stored, but setJson never displays it.
		 */
		static JsonEntry fromJson(JSONObject json) {
			JsonEntry en = new JsonEntry();
			try {
				if (json.has("type") && !json.isNull("type")) {
					en.type = json.getString("type");
				}

				if (json.has("typename") && !json.isNull("typename")) {
					en.typeName = json.getString("typename");
				}

				if (json.has("result") && !json.isNull("result")) {
					en.result = json.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return en;
		}

		/**
		 * 直接从json数组对象来的到多个entry.
		 */
		static List<JsonEntry> fromJsonArray(JSONArray entrysJson) throws JSONException {
			List<JsonEntry> entrys = new ArrayList<JsonEntry>();
			for (int index = 0; index < entrysJson.length(); index++) {
				JSONObject object = entrysJson.getJSONObject(index);
				JsonEntry entry = fromJson(object);
				entrys.add(entry);
			}
			return entrys;
		}
	}
}
