/*
 * Extends TaskResult with the score string that queryProfileScore parses.
 */
package com.sellarel.questionnaire.model;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.task.TaskResult;

public class ScoreResult extends TaskResult {

    @SerializedName("score")
    private String score;

    public String getScore() {
        return score;
    }
}
