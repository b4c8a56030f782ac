/*
 * Submits health questionnaire answers, or other JSON, through UrlFormatter.qaHealthSubmit. Two
 * constructors build the JSON from QAHealth items, one keyed entry per item, and the third takes a
 * prepared JSON string. compute sends whatever fields the chosen constructor set and leaves the
 * rest null.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交配置项信息
 */
public class QAHealthSubmitTask extends BaseCloudTask {

    /**
     * answersJson stays null when no answers were given or building the JSON failed; flag is set
     * by the first two constructors and stays null after the third.
     */
    private String accessToken, answersJson, userId, flag;

    private Integer type;

    private String extra;

    /**
     * 健康问卷调查提交:KEY 为 profileid, 值为它的答案，以Json形式提交。
     */
    public QAHealthSubmitTask(String accessToken, String userId, List<QAHealth> results, Integer requestType,
                              Boolean shouldDelete, String subType) {
        super(0);

        this.accessToken = accessToken;

        this.userId = userId;
        this.type = requestType;
        // flag is assigned in both branches, so these constructors never leave it null, even when
        // shouldDelete is null.
        if (shouldDelete != null) {
            flag = shouldDelete ? "" : "";
        } else {
            flag = "";
        }
        this.extra = subType;

        if (results != null && results.size() > 0) {

            JSONObject jObject = new JSONObject();
            try {
                // Items that share a profile id key overwrite one another, so the last one in the
                // list wins.
                for (QAHealth result : results) {
                    jObject.put(result.getProfileidKey(), result.getProfileidValue());
                }
                answersJson = jObject.toString();
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }

    }

    /**
     * 健康问卷调查提交:KEY 为 profileid, 值为它的答案，以Json形式提交。
     */
    public QAHealthSubmitTask(String accessToken, String userId, List<QAHealth> results, Integer requestType,
                              Boolean shouldDelete) {
        super(0);
        this.accessToken = accessToken;
        this.userId = userId;
        this.type = requestType;
        if (shouldDelete != null) {
            flag = shouldDelete ? "" : "";
        } else {
            flag = "";
        }
        // Builds the answers the same way as the first constructor, but leaves extra null.
        if (results != null && results.size() > 0) {

            JSONObject jObject = new JSONObject();
            try {
                for (QAHealth result : results) {
                    jObject.put(result.getProfileidKey(), result.getProfileidValue());
                }
                answersJson = jObject.toString();
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * 上传已组装好的Json参数
     *
     * @param info 需要上传的Json数据
     */
    public QAHealthSubmitTask(String accessToken, String info, Integer requestType) {
        // userId, flag and extra stay null on this path.
        super(0);
        this.accessToken = accessToken;
        this.type = requestType;
        this.answersJson = info;
    }

    @Override
    protected TaskResult compute(Void... sitter) {
        return UrlFormatter.getInstance().qaHealthSubmit(
                accessToken, userId, answersJson, type, flag, extra);
    }
}
