/*
 * Gson target for an article detail reply. Its "rsm" object is split into the article, its topics
 * and its comment list, which callers read through getRsm and the Rsm getters.
 */
package com.sellarel.cloud.information.response;

import com.google.gson.annotations.SerializedName;
import com.sellarel.cloud.information.bean.ArticleInfo;
import com.sellarel.cloud.information.bean.CommentInfo;
import com.sellarel.framework.task.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class InformationDetailResponse extends BaseResponse {

    /**
     * Stays null when the JSON has no "rsm" key, so callers of getRsm must check it before reading
     * the article or the comments.
     */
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
        @SerializedName("article_info")
        private ArticleInfo articleInfo;

        /**
         * Topic entries are kept as untyped objects and have no getter, so they appear only in
         * toString.
         */
        @SerializedName("article_topics")
        private List<Object> articleTopics;

        @SerializedName("comments")
        private List<CommentInfo> comments;

        public ArticleInfo getArticleInfo() {
            return articleInfo;
        }

        public List<CommentInfo> getComments() {
            return comments;
        }

        @Override
        public String toString() {
            return "Rsm{" +
                    "articleInfo=" + articleInfo +
                    ", articleTopics=" + articleTopics +
                    ", comments=" + comments +
                    '}';
        }
    }
}
