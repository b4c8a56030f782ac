/*
 * Sends a contact person request built from the account's access token, the person's id, a
 * relation and a remark. It extends BaseTask directly, so the token, deleted-account and
 * server-error handling of BaseCloudTask does not apply to its result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 添加到亲情档案任务.
 */
public class ContactPersonRequestTask extends BaseTask {
    private ContactPerson contactPerson;
    private String relation, remark;
    private Account account;

    public ContactPersonRequestTask(Account account, ContactPerson contactPerson, String relation, String remark) {
        super(0);
        this.account = account;
        this.contactPerson = contactPerson;
        this.relation = relation;
        this.remark = remark;
    }

    @Override
    protected TaskResult compute(Void... sitter) {
        // The access token is read from the account when the task runs, not when the task is
        // built.
        return UrlFormatter.getInstance().contactPersonRequest(account.getAccessToken(),
                contactPerson.getContactPersonID(), relation, remark);
    }

}
