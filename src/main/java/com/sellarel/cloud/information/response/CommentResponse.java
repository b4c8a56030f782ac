/*
 * Gson target for a reply whose "rsm" object carries a numeric id under "comment_id". The common
 * fields come from BaseResponse, and the payload is visible only through toString.
 */
package com.sellarel.cloud.information.response;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.task.BaseResponse;

import java.io.Serializable;

public class CommentResponse extends BaseResponse {

    @SerializedName("rsm")
    Rsm rsm;

    @Override
    public String toString() {
        return "InformationDetailResponse{" +
                "rsm=" + rsm +
                '}';
    }

    public static class Rsm implements Serializable {
        @SerializedName("comment_id")
        Integer commentId;

        @Override
        public String toString() {
            return "Rsm{" +
                    "commentId=" + commentId +
                    '}';
        }
    }
}
