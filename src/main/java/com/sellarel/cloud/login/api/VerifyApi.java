package com.sellarel.cloud.login.api;

import com.sellarel.cloud.login.guide.ImgCode;
import com.sellarel.framework.task.TaskResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 登录相关接口１
 */
public interface VerifyApi {

    /**
     * 获取验证码
     */
    @POST("/api/verifyImage")
    Observable<ImgCode> getVerifyImage();

    /**
     * 验证
     */
    @FormUrlEncoded
    @POST("/api/verify")
    Observable<TaskResult> verify(@Field("target") String target, @Field("verifyid") String verifyid, @Field("verifycode") String verifycode, @Field("template") int template, @Field("check_exist") String check_exist, @Field("check_code") String check_code);
}
