package com.sellarel.mcloud.data.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IChatUtil {

	/**
	 * Splits an interlocutor id such as "0,12" into its numbers; null or empty gives an empty list.
	 */
	public static List<Long> convertInterlocutorId(String interlocutorId) {
		List<Long> ids = new ArrayList<Long>();
		if (TextUtils.isEmpty(interlocutorId)) {
			return ids;
		}
		for (String part : interlocutorId.split(",")) {
			if (!TextUtils.isEmpty(part.trim())) {
				ids.add(Long.valueOf(part.trim()));
			}
		}
		return ids;
	}
}
