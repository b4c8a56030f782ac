/*
 * Turns Labeling rows into TagItem widgets, one per row in list order, each built from the row's
 * id and text.
 */
package com.sellarel.cloud.base.label;

import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.widget.TagItem;

import java.util.List;

public class TagConverter {

	public TagItem[] obtainTags(Object databaseObject) {
		return obtainTags((List<Labeling>) databaseObject);
	}

	public TagItem[] obtainTags(List<Labeling> databaseObjects) {
		// A null list gives an empty array, never null.
		if (databaseObjects == null) {
			return new TagItem[0];
		}
		TagItem[] tags = new TagItem[databaseObjects.size()];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = toTag(databaseObjects.get(i));
		}
		return tags;
	}

	private TagItem toTag(Labeling labeling) {
		TagItem tagItem = new TagItem(labeling.getId(), labeling.getText());
		return tagItem;
	}
}
