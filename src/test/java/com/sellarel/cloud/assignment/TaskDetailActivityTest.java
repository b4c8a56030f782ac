/*
 * Runs TaskDetailActivity under Robolectric for two module pairs. For each pair it stores one
 * reading in that module's local cache and seeds a finished assignment on the test backend. It
 * then opens the screen with a copy of the task parsed at an earlier progress, so the progress it
 * asserts can only have come from the server. After firing the modules' refresh event, it waits
 * for the complete mark and checks the count and texts. It then clicks the action bar, measure
 * button and data row in turn, checking the activity each one starts. A second test opens the
 * screen with a null provider and expects it to finish.
 */
package com.sellarel.cloud.assignment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.MeasureUidUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Arrays;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A daily measuring task card, opened as TaskDetailActivity reads it (the module's factory
 * under "key_task_provider", the task under "key_assignment"): it shows the task's progress as the
 * server has it and the latest local reading, and opens the introduction, measuring and data pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    @Test
    public void cardShowsProgressAndLatestReadingAndOpensItsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The signed-in account owns every reading, and its id becomes the owner field of each
        // seeded assignment record.
        Account me = MeasureGroupsFixture.signIn("13900003601");
        BloodSugar sugar = new BloodSugar();
        sugar.setSugar(5.6f);
        sugar.setMeasureState(1);
        FetalHeart heart = new FetalHeart();
        // The three heart rates 140, 130 and 150 give the range the card is expected to show,
        // lowest to highest: 130-150.
        heart.setHrArray(Arrays.asList(140, 130, 150));
        heart.setHrTimeArray(Arrays.asList(0, 1, 2));
        heart.convertByte();
        // provider module, the reading's module, the reading, what the card shows, its introduction
        Object[][] cards = {{DeviceType2.BS, DeviceType2.BS, sugar, "5.6", "attention_bs.html"},
                {DeviceType2.FHM, DeviceType2.FH, heart, "130-150", "attention_fh.html"}};
        // Pre-incremented once per card, so the two cards use task ids 3601 and 3602 and their
        // seeded records never collide.
        int taskId = 3600;
        for (Object[] card : cards) {
            BaseMeasureData reading = (BaseMeasureData) card[2];
            reading.setBelongAccount(me);
            reading.setMeasureUID(MeasureUidUtil.createMeasureUID());
            reading.setActionFlag(1001);
            // The cache comes from the reading's module (card[1]), not the provider's (card[0]);
            // for the fetal-heart row these differ, FHM against FH.
            BaseAccountDao<?> cache = (BaseAccountDao<?>) MeasureFactory.getModuleByType((DeviceType2) card[1])
                    .getCacheController().getCache();
            cache.addOrUpdate((Object) reading);
            cache.flush();
            // opened at 1 of 3; the server has it done since
            TestBackend.get().seed("assignment", "{\"owner\":" + me.getId() + ",\"taskid\":" + (++taskId)
                    + ",\"progress\":3,\"progresstotal\":3,\"snstip\":\"12 mothers done\"}");
            Assignment task = new Assignment();
            // The local copy says 1 of 3 while the seeded record says 3 of 3, so a shown "3" and a
            // visible complete mark prove that the screen fetched the server's copy.
            Assignment.parse(task, new JSONObject("{\"taskid\":" + taskId + ",\"progress\":1,\"progresstotal\":3}"));

            Intent intent = new Intent(app, TaskDetailActivity.class)
                    .putExtra("key_task_provider", MeasureFactory.getModuleByType((DeviceType2) card[0]).getMeasureFragmentProxy())
                    .putExtra("key_assignment", task);
            // setup() drives the activity through create, start and resume before it is returned.
            TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
            View shown = detail.getWindow().getDecorView();
            // Fires the property with null old and new values, the same way the modules' refresh
            // fires it.
            PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null); // as the modules' refresh does
            // Polled rather than checked at once, because the server's progress arrives after
            // setup has returned.
            assertTrue(TestBackend.waitFor(() -> detail.findViewById(R.id.iv_complete).getVisibility() == View.VISIBLE));
            assertEquals("3", ((TextView) detail.findViewById(R.id.tv_measure_num)).getText().toString());
            // "12 mothers done" is the seeded record's snstip, and card[3] is the reading's value
            // as the card formats it.
            assertTrue(shows(shown, "12 mothers done") && shows(shown, (String) card[3]));

            detail.findViewById(R.id.actionbar_right).performClick();
            TaskIntroductionActivity intro = MeasureGroupsFixture.next(TaskIntroductionActivity.class);
            assertEquals("file:///android_asset/" + card[4], shadowOf((WebView) intro.findViewById(R.id.cwv_page)).getLastLoadedUrl());
            // Opening the asset throws IOException if the file is not packaged, so the URL above
            // also points at a real page.
            app.getAssets().open((String) card[4]).close();
            detail.findViewById(R.id.btn_cloud_measure).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // in the order the clicks happened.
            assertEquals(MeasureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            detail.findViewById(R.id.ll_with_data).performClick();
            Intent data = shadowOf(app).getNextStartedActivity();
            assertEquals(MeasureDataActivity.class.getName(), data.getComponent().getClassName());
            // The data row must pass the UID generated for this reading above, which ties the
            // opened data page to exactly that reading.
            assertEquals(reading.getMeasureUID(), data.getStringExtra("key_measureuid"));
        }
    }

    @Test
    public void withoutProviderTheScreenCloses() {
        // The cast selects putExtra(String, Serializable); a bare null would be ambiguous among
        // putExtra's overloads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("key_task_provider", (Serializable) null);
        // isFinishing is already true after setup, so the screen finished itself during its
        // lifecycle rather than showing a card.
        assertTrue(Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get().isFinishing());
    }
}
