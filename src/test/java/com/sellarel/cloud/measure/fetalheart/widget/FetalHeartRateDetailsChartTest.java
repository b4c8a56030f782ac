package com.sellarel.cloud.measure.fetalheart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sellarel.mcloud.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The record detail's chart: the cursor reports the unclamped rate of the last reading at or
 * before it (across a gap in the samples), and its marker writes the plotted rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetalHeartRateDetailsChartTest {

    /** Keeps the texts a chart writes. */
    private static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<String>();

        TextCanvas() {
            super(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    private static int pack(int time, int rate) {
        return time << 16 | rate;
    }

    @Test
    public void cursorInAGapReportsTheLastReadingAndTheMarkerWritesItsPlottedRate() {
        FetalHeartRateDetailsChart chart = new FetalHeartRateDetailsChart(RuntimeEnvironment.getApplication());
        // readings at 0 s and 6 s (215, above the plotted 200), none again until 30 s
        chart.loadPackedData(Arrays.asList(pack(0, 140), pack(6, 215), pack(30, 130)));
        chart.setSingleSeries(false);
        final int[] rate = { -1 };
        chart.setListener(new FetalHeartRateDetailsChart.ChartListener() {
            @Override
            public void onTimeChanged(int time) {
            }

            @Override
            public void onHeartRateChanged(int r) {
                rate[0] = r;
            }
        });
        ChartView view = chart.createChart();
        view.layout(0, 0, 480, 320);

        chart.scrollTo(20);
        assertEquals(215, rate[0]);

        TextCanvas canvas = new TextCanvas();
        view.draw(canvas);
        assertTrue(canvas.texts.toString(), canvas.texts.contains("200"));
    }
}
