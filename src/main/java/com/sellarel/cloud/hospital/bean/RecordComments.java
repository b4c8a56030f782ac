/*
 * Maps comment data for a record: a status integer and a list of comments, each with content,
 * doctor name, studio name and an integer timestamp. The getters return -1 or null when data is
 * absent.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordComments extends BaseHisResult {

    public static final int NO_REQUEST = 0;
    public static final int REQUETING = 1;
    public static final int COMMENTED = 2;
    public static final int DOCTOR_READ = 3;


    public class RecordComment {
        @SerializedName(value = "comment_content")
        public String commentContent;

        @SerializedName(value = "doctor_name")
        public String doctorName;

        @SerializedName(value = "studio_name")
        public String studioName;

        @SerializedName(value = "comment_time")
        public int commentTimestamp;

    }

    public class RecordCommentData {
        @SerializedName(value = "status")
        public int status;

        @SerializedName(value = "comment")
        public List<RecordComment> commentList;

    }

    @SerializedName(value = "data")
    private RecordCommentData info;

    /**
     * -1 falls outside the 0 to 3 range of the constants above, so a missing payload differs from
     * every named status.
     */
    public int getStatus() {
        if (info == null) {
            return -1;
        }
        return info.status;
    }

    public List<RecordComment> getCommentList() {
        if (info == null) {
            return null;
        }
        return info.commentList;
    }
}
