/*
 * Holds one measurement's readings for an account and, when the task computes, sends them through
 * UrlFormatter.uploadMeasureData together with the current account's access token, returning that
 * call's TaskResult. The readings are fixed at construction, and the boxed ones may be null;
 * compute passes them on unchanged.
 */
package com.sellarel.mcloud.task;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.BaseCloudTask;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * Sends one measurement of an account (its kind, e.g. "bp", "oxy", or "all" for the whole record)
 * for the report; the answer carries the report's "url".
 */
public class MeasureUploadTask extends BaseCloudTask {

    private final int accountId;
    private final String type;
    private final Float value1, value2, value3, value1Avg;
    private final Integer duration, measureState, abnormal;
    private final Boolean pretreatment;

    public MeasureUploadTask(int accountId, String type, Float value1, Float value2, Float value3,
                             Float value1Avg, Integer duration, Integer measureState, Boolean pretreatment) {
        // The shorter constructor passes null for abnormal, so callers that have no abnormal flag
        // send none.
        this(accountId, type, value1, value2, value3, value1Avg, duration, measureState, pretreatment, null);
    }

    public MeasureUploadTask(int accountId, String type, Float value1, Float value2, Float value3,
                             Float value1Avg, Integer duration, Integer measureState, Boolean pretreatment,
                             Integer abnormal) {
        super(0);
        this.accountId = accountId;
        this.type = type;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value1Avg = value1Avg;
        this.duration = duration;
        this.measureState = measureState;
        this.pretreatment = pretreatment;
        this.abnormal = abnormal;
    }

    @Override
    protected TaskResult compute(Void... params) {
        // The token is read when the task computes, not when it is built, so the account signed in
        // at that moment is used; with no account an empty string goes in its place.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        return UrlFormatter.getInstance().uploadMeasureData(account == null ? "" : account.getAccessToken(),
                accountId, type, value1, value2, value3, value1Avg, duration, measureState, pretreatment, abnormal);
    }
}
