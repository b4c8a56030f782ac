package com.sellarel.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chart widgets read resources through literal ids: the compiled table must hold them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartResourcesTest {

    @Test
    public void literalIdsResolveInTheCompiledResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("chart_line_width", res.getResourceEntryName(R.dimen.chart_line_width));
        assertEquals(com.sellarel.mcloud.rafy.R.dimen.trend_line_width, R.dimen.trend_line_width);
        assertNotNull(res.getDrawable(2130837515, null));
    }
}
