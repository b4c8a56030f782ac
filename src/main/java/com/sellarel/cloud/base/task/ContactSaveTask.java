/*
 * Saves one contact on the server, sending its remark, phone, ID card, location, head portrait and
 * gender along with the flag.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 联系人
 */
public class ContactSaveTask extends BaseTask {

	private Integer flag;
	private ContactPerson contact;
	private String accessToken;

	public ContactSaveTask(String accessToken, ContactPerson contact, Integer flag) {
		super(0);
		this.accessToken = accessToken;
		this.contact = contact;
		this.flag = flag;

	}

	@Override
	protected TaskResult compute(Void... params) {
		// contact must be non-null; its fields are read when the task computes, not when it is
		// built.
		return UrlFormatter.getInstance().saveContact(accessToken, contact.getRemark(), contact.getPhone(), contact.getIDCard(), contact.getLocation(), contact.getHeadPortraits(), contact.getGender(),
				flag);
	}

}
