/*
 * Static entry points for the image captcha and verify requests: each call builds a VerifyApi
 * through RetrofitManager and composes the returned Observable with the manager's host schedulers,
 * so both requests go through the same scheduler transform.
 */
package com.sellarel.cloud.login.verify;

import com.sellarel.cloud.login.api.VerifyApi;
import com.sellarel.cloud.login.guide.ImgCode;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;

import rx.Observable;

/**
 * 验证码
 */
public class VerifyService {

    private static VerifyApi getApi() {
        return RetrofitManager.createApi(VerifyApi.class);
    }

    public static Observable<ImgCode> getVerifyImage() {
        return getApi().getVerifyImage().compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * Arguments pass through unchanged as the form fields of the verify request.
     */
    public static Observable<TaskResult> verify(String target, String verifyid, String verifycode, int template, String check_exist, String check_code) {
        return getApi().verify(target, verifyid, verifycode, template, check_exist, check_code).compose(RetrofitManager.getInstance().applyHostSchedulers());
    }
}
