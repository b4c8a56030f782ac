package com.sellarel.cloud.information.api;

import com.sellarel.cloud.information.bean.FavoriteInfo;
import com.sellarel.cloud.information.response.CommentResponse;
import com.sellarel.cloud.information.response.InformationDetailResponse;
import com.sellarel.cloud.information.response.InformationListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import com.sellarel.framework.task.BaseResponse;

import java.util.List;

/**
 * 时讯百科相关Api
 */
public interface InformationApi {

    /**
     * 获取文章详情
     */
    @GET(value = "/?/api/article/")
    Observable<InformationDetailResponse> getArticle(@Header("Authorization") String authorization,
                                              @Query(value = "id") Integer informationId,
                                              @Query(value = "page") Integer page);

    /**
     * 顶踩文章
     */
    @FormUrlEncoded
    @POST("/?/article/ajax/article_vote/")
    Observable<BaseResponse> voteArticle(@Header("Authorization") String authorization,
                                  @Field(value = "type") String type,
                                  @Field(value = "item_id") String itemId,
                                  @Field(value = "rating") String rating);

    /**
     * 获取文章评论
     */
    @GET(value = "/?/api/article/article_comments/")
    Observable<InformationListResponse> getArticleComments(@Header("Authorization") String authorization,
                                                    @Query(value = "id") Integer informationId,
                                                    @Query(value = "page") Integer page);


    /**
     * 添加文章评论/回复
     */
    @FormUrlEncoded
    @POST("/?/api/article/save_comment/")
    Observable<CommentResponse> saveComment(@Header("Authorization") String authorization,
                                     @Field(value = "article_id") Integer informationId,
                                     @Field(value = "comment_id") Integer commentId,
                                     @Field(value = "message") String messege,
                                     @Field(value = "at_uid") Integer atUid);

    /**
     * 获取收藏列表
     */
    @FormUrlEncoded
    @POST("/api/favorite")
    Observable<List<FavoriteInfo>> listFavorites(@Field(value = "access_token") String accessToken);

    /**
     * 收藏标签更新
     */
    @FormUrlEncoded
    @POST("/?/favorite/ajax/update_favorite_tag/")
    Observable<BaseResponse> updateFavoriteTag(@Header("Authorization") String authorization,
                                        @Field(value = "item_id") String itemId,
                                        @Field(value = "item_type") String type,
                                        @Field(value = "tags") String tag);

    /**
     * 收藏删除
     */
    @FormUrlEncoded
    @POST("/?/favorite/ajax/delete_favorite_tag/")
    Observable<BaseResponse> deleteFavoriteTag(@Header("Authorization") String authorization,
                                        @Field(value = "item_id") String itemId,
                                        @Field(value = "item_type") String type,
                                        @Field(value = "tags") String tag);
}
