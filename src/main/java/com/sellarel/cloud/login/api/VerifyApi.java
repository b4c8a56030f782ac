package com.sellarel.cloud.login.api;

import com.sellarel.cloud.login.guide.ImgCode;
import com.sellarel.framework.task.TaskResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

/**
 * 登录相关接口１
 */
public interface VerifyApi {

    /**
     * 获取验证码
     */
    @o(a = "/api/verifyImage")
    d_2<ImgCode> getVerifyImage();

    /**
     * 验证
     */
    @e_2
    @o(a = "/api/verify")
    d_2<TaskResult> verify(@c_2(a = "target") String target, @c_2(a = "verifyid") String verifyid, @c_2(a = "verifycode") String verifycode, @c_2(a = "template") int template, @c_2(a = "check_exist") String check_exist, @c_2(a = "check_code") String check_code);
}
