package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.CompactTime;

import org.greenrobot.eventbus.EventBus;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicesim.ShadowDecode;
import devicesim.erouter.ShadowNativeDlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 and 7: a single-lead patch record on the server (an hour from 21:00 with a cardiac
 * arrest) comes down with the "ecg" sync, is listed in the history with its one event and opens
 * in its report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeDlna.class, ShadowDecode.class},
        instrumentedPackages = {"com.sellarel.cloud.measure.erouter.dlna", "com.sellarel.mcloud.background.abHelper"})
public class EcgSingleLeadRecordTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    private static void signIn(String phone) throws Exception {
        UrlFormatter.getInstance().load();
        Account account = new Account();
        account.setPhone(phone);
        account.setPasswordUnEncoded("ecg-pw");
        assertEquals(0, UrlFormatter.getInstance().registerByPhone(phone, null,
                account.getPassword(), "Wearer", true, null, null).getCode());
        final int[] state = {-1};
        AccountProxy.getInstance();
        EventBus.getDefault().post(AccountProxy.LoginEvent.create(account, (code, result) -> state[0] = code));
        assertTrue(TestBackend.waitFor(() -> state[0] != -1));
        assertEquals(0, state[0]);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view showing text once the screen's next frames are drawn (lists lay out then). */
    private static TextView laidOut(Activity screen, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return find(screen.getWindow().getDecorView(), text);
    }

    @Test
    public void serverRecordIsSyncedListedAndReported() throws Exception {
        signIn("13900000206");
        Account me = AccountProxy.getInstance().getCurrentAccount();
        Event arrest = new Event(CompactTime.pack(600000), 2, 8);
        JSONObject record = new JSONObject().put("measureuid", "20261215210000000002").put("dcgtype", 26)
                .put("value_duration", 3600).put("fulldata", 0)
                .put("value2", Base64.encodeToString(arrest.getExtBytes(), Base64.NO_WRAP));
        assertEquals(0, UrlFormatter.getInstance().updateProfile(me.getAccessToken(), "ecg",
                new JSONArray().put(record).toString(), me.getId(), 0L, 1).getCode());

        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.DCG1);
        final int[] synced = {-1};
        ((CacheController<?, ?, ?>) module.getCacheController()).synchronize(null, null,
                new TaskListener() {
                    @Override
                    public void onPostExecute(int taskId, TaskResult result) {
                        synced[0] = result == null ? -2 : result.getErrorCode();
                    }
                });
        assertTrue(TestBackend.waitFor(() -> synced[0] != -1));
        assertEquals(0, synced[0]);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        module.toDataCenter(screen);
        MeasureDataActivity centre = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> laidOut(centre, "21:00:00-22:00:00") != null));

        ExpandableListView list = centre.findViewById(R.id.expandableListView_list);
        TextView row = find(list, "21:00:00-22:00:00");
        assertEquals("1", ((TextView) ((View) row.getParent()).findViewById(R.id.ecg_history_list_child_ecg)).getText().toString());
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(TestBackend.waitFor(() -> laidOut(centre, "监测时长1小时0分") != null));
        assertTrue(laidOut(centre, "监测时长1小时0分").getText().toString().contains("停博"));
    }
}
