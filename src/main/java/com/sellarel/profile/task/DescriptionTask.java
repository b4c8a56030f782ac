/*
 * Runs one description request synchronously in compute. It builds the Retrofit API and hands the
 * Observable to ProfileTasks.run, which turns the data object or the error into the TaskResult.
 */
package com.sellarel.profile.task;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;

/**
 * Loads the description of a management plan's task; the answer's data holds it as
 * "description".
 */
public class DescriptionTask extends BaseTask {

    private final String accountId;
    private final int planTaskId;
    private final String type;
    private final String prefix;

    public DescriptionTask(String accountId, int planTaskId, String type, String prefix) {
        super(0);
        // The account id is sent as the access_token field.
        this.accountId = accountId;
        this.planTaskId = planTaskId;
        this.type = type;
        this.prefix = prefix;
    }

    @Override
    protected TaskResult compute(Void... params) {
        return ProfileTasks.run(RetrofitManager.createApi(ProfileTaskApi.class)
                .fetchDescription(accountId, planTaskId, type, prefix));
    }
}
