package com.sellarel.cloud.login.verify;

import android.app.Application;

import com.sellarel.TestBackend;
import com.sellarel.cloud.login.guide.ImgCode;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.task.TaskResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The registration's first step through the app's Retrofit client: the server's envelope gives
 * the captcha, a wrong answer comes back as the server's error, the right one sends the SMS code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerifyServiceTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void captchaGuardsTheSmsCode() {
        BackendServer server = TestBackend.get();
        ImgCode captcha = VerifyService.getVerifyImage().toBlocking().first();
        assertNotNull(captcha.key);
        try {
            VerifyService.verify("13900000505", captcha.key, "wrong", 1, "", null).toBlocking().first();
            fail("a wrong captcha was accepted");
        } catch (ApiException e) {
            assertEquals(40200, e.getErrorCode());
            assertEquals("bad captcha", e.getErrorMessage());
        }

        ImgCode next = VerifyService.getVerifyImage().toBlocking().first();
        TaskResult sent = VerifyService.verify("13900000505", next.key, server.captchaCode(next.key), 1, "", null)
                .toBlocking().first();
        assertEquals(0, sent.getCode());
        assertNotNull(server.sentCode("13900000505"));
    }
}
