package com.sellarel;

import android.os.Looper;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.mcloud.network.UrlFormatter;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server that the app under test talks to: one for the whole test run (the app's
 * clients keep the address they first read), on a loopback port, named by the setting that
 * EnvironmentConfig reads.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            server = new BackendServer();
            try {
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(EnvironmentConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads); false
     * after thirty seconds (loaded machines are slow).
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Registers the phone on this server and signs in with it as the login screen does. */
    public static Account signIn(String phone, String nickname, boolean male) throws InterruptedException {
        get();
        UrlFormatter.getInstance().load();
        Account account = new Account();
        account.setPhone(phone);
        account.setPasswordUnEncoded("pw-" + phone);
        assertEquals(0, UrlFormatter.getInstance().registerByPhone(phone, null, account.getPassword(), nickname,
                male, null, null).getCode());
        final int[] state = {-1};
        AccountProxy.getInstance();
        EventBus.getDefault().post(AccountProxy.LoginEvent.create(account, (code, result) -> state[0] = code));
        assertTrue(waitFor(() -> state[0] != -1));
        assertEquals(0, state[0]);
        return AccountProxy.getInstance().getCurrentAccount();
    }
}
