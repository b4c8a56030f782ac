/*
 * Asks the server to delete a set of contacts, sent as one comma-separated id string together with
 * a name and a description.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.framework.task.TaskResult;

import java.util.List;

public class ContactIdsDeleteTask extends BaseCloudTask {

	private String name;
	private String description;
	private String accessToken;
	private final String separator = ",";
	private String contactIds = "";

	public ContactIdsDeleteTask(String accessToken, String name, String description, List<ContactPerson> contactList) {
		super(0);
		this.accessToken = accessToken;
		this.description = description;
		this.name = name;
		// Ids are joined with no trailing separator; for example, contacts 3, 7 and 9 give
		// "3,7,9". A null or empty list leaves the string empty.
		if (contactList != null && contactList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < contactList.size(); i++) {
				sb.append(contactList.get(i).getContactPersonID());
				if (i != contactList.size() - 1)
					sb.append(separator);
			}
			this.contactIds = sb.toString();
		}
	}

	@Override
	protected TaskResult compute(Void... params) {

		// description is passed before name, the reverse of the constructor's order.
		return UrlFormatter.getInstance().deleteContactIds(accessToken, description, name, contactIds);
	}
}
