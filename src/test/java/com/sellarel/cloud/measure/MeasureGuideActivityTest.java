package com.sellarel.cloud.measure;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementMeasureController;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27: the measuring guide opened from a connect step, and the reading offered under a result
 * (the measure reference and the module's more data).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureGuideActivityTest {

    @Test
    public void guideFromTheConnectStepAndReadingUnderTheResult() throws Exception {
        FetalFixture.signIn("13900002701", false);
        MeasureGroupsFixture.measureService();
        Application app = RuntimeEnvironment.getApplication();
        ModuleController<?> heart = MeasureFactory.getModuleByType(DeviceType2.FH);
        MeasureActivity.launchWithFlags(app, heart.getMeasureFragmentProxy(), !heart.allowManualInput(), true, false);
        MeasureActivity measuring = Robolectric.buildActivity(MeasureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        measuring.findViewById(R.id.iv_user_guide_picture).performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureGuideActivity.class.getName(), guide.getComponent().getClassName());
        MeasureGuideActivity shownGuide = Robolectric.buildActivity(MeasureGuideActivity.class, guide).setup().get();
        WebView page = shownGuide.binding.guideWebView;
        assertEquals(heart.getMeasureFragmentProxy().getDescription(), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/knowledge/help/fh/index.html"));

        // a counted session that was saved: its result detail offers the reading
        FetalMovementMeasureController counting = new FetalMovementMeasureController();
        FetalMovement movement = counting.createMovement(System.currentTimeMillis() - 30 * 60 * 1000L);
        int now = (int) (System.currentTimeMillis() / 1000);
        counting.appendMovementData(movement, System.currentTimeMillis(), 3, Arrays.asList(now - 900, now - 300), true);
        ModuleController<?> movements = MeasureFactory.getModuleByType(DeviceType2.FM);
        movements.toSingleDetail(measuring, movement.getMeasureUID(), false);
        MeasureDataActivity result = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        result.findViewById(R.id.rl_crdf_measure_ref).performClick();
        Intent reference = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reference.getComponent().getClassName());
        assertEquals(movements.getMeasureFragmentProxy().getKnowledgeUrl(), reference.getStringExtra("url"));
        result.findViewById(R.id.rl_crdf_more_data).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureDataActivity.class.getName(), more.getComponent().getClassName());
    }
}
