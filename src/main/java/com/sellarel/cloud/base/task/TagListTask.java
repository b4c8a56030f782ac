/*
 * Requests the tag list for a token and a tag version, returning the server result unchanged;
 * LabelingManager passes a null version.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class TagListTask extends BaseCloudTask {

	private String accessToken;
	private String tagVersion;

	public TagListTask(String accessToken, String tagVersion) {

		super(0);

		this.accessToken = accessToken;
		this.tagVersion = tagVersion;
	}

	@Override
	protected TaskResult compute(Void... params) {

		return UrlFormatter.getInstance().requestTagList(accessToken, tagVersion);
	}

}
