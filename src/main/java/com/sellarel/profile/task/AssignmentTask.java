package com.sellarel.profile.task;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;

/**
 * Loads the forms the account's management plan assigns to it; the answer's data holds them as
 * "assignments".
 */
public class AssignmentTask extends BaseTask {

    private final String accountId;

    public AssignmentTask(String accountId) {
        super(0);
        this.accountId = accountId;
    }

    @Override
    protected TaskResult compute(Void... params) {
        return ProfileTasks.run(RetrofitManager.createApi(ProfileTaskApi.class).fetchAssignments(accountId));
    }
}
