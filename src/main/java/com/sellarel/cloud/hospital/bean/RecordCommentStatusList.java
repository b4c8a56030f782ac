/*
 * Maps a list of record id and comment status pairs, and indexes it in a map for lookup by record
 * id. initMap must run after parsing and before getRecordStatus, or every lookup returns 0.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RecordCommentStatusList extends BaseHisResult {
    /**
     * Codes 1 and 2 each map to a fixed label; any other code returns an empty string.
     */
    public static final String getStatus(int statusCode) {
        String value = "";
        switch (statusCode) {
            case 1:
                value = "读图中";
                break;
            case 2:
                value = "已读图";
                break;
            default:
                break;
        }
        return value;
    }

    public class CommentStatus implements Serializable {
        @SerializedName(value = "recordid")
        public int recordId;

        @SerializedName(value = "comment_status")
        public int commentStatus;
    }

    public HashMap<Integer, Integer> commentStatusMap = new HashMap<Integer, Integer>();

    public void initMap() {
        commentStatusMap.clear();
        // Needs a non-null list; for a repeated record id the later entry's status wins.
        for (CommentStatus commentStatus : commentStatusList) {
            commentStatusMap.put(commentStatus.recordId, commentStatus.commentStatus);
        }
    }

    public int getRecordStatus(int recordId) {
        // Ids not in the map give 0.
        return commentStatusMap.containsKey(recordId) ? commentStatusMap.get(recordId) : 0;
    }

    public boolean isEmpty() {
        return commentStatusList == null || commentStatusList.size() == 0;
    }

    @SerializedName(value = "data")
    public List<CommentStatus> commentStatusList;

}
