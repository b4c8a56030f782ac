/*
 * Gson target for a paged list reply. Its "rsm" object holds a total row count and one page of
 * CommentInfo rows, and callers reach the rows through getRsm().getRows().
 */
package com.sellarel.cloud.information.response;

import com.google.gson.annotations.SerializedName;
import com.sellarel.cloud.information.bean.CommentInfo;
import com.sellarel.framework.task.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class InformationListResponse extends BaseResponse {

    @SerializedName("rsm")
    Rsm rsm;


    public Rsm getRsm() {
        return rsm;
    }

    @Override
    public String toString() {
        return "InformationDetailResponse{" +
                "rsm=" + rsm +
                '}';
    }

    public static class Rsm implements Serializable {
        /**
         * Read from "total_rows" but exposed only through toString; callers get only the row list.
         */
        @SerializedName("total_rows")
        private Integer totalRows;

        @SerializedName("rows")
        private List<CommentInfo> rows;

        /**
         * Returns null if the reply had no "rows" key.
         */
        public List<CommentInfo> getRows() {
            return rows;
        }

        @Override
        public String toString() {
            return "Rsm{" +
                    "totelRows=" + totalRows +
                    ", rows=" + rows +
                    '}';
        }
    }
}
