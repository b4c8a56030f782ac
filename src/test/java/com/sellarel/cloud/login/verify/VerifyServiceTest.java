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
import rx.Observable;
import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    /** The answer (or failure) of a request, delivered on the main thread as in the app. */
    private static Object answer(Observable<?> request) throws InterruptedException {
        final Object[] result = {null};
        request.subscribe(new Subscriber<Object>() {
            @Override
            public void onNext(Object o) {
                result[0] = o;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }

            @Override
            public void onCompleted() {
            }
        });
        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        return result[0];
    }

    @Test
    public void captchaGuardsTheSmsCode() throws Exception {
        BackendServer server = TestBackend.get();
        ImgCode captcha = (ImgCode) answer(VerifyService.getVerifyImage());
        assertNotNull(captcha.key);
        Object refused = answer(VerifyService.verify("13900000505", captcha.key, "wrong", 1, "", null));
        assertEquals(40200, ((ApiException) refused).getErrorCode());
        assertEquals("bad captcha", ((ApiException) refused).getErrorMessage());

        ImgCode next = (ImgCode) answer(VerifyService.getVerifyImage());
        TaskResult sent = (TaskResult) answer(VerifyService.verify("13900000505", next.key,
                server.captchaCode(next.key), 1, "", null));
        assertEquals(0, sent.getCode());
        assertNotNull(server.sentCode("13900000505"));
    }
}
