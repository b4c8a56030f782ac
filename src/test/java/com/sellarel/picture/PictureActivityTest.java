/*
 * Opens the gallery with an intent carrying three image names and the tapped one, as a
 * questionnaire's image answer opens it, and checks that its pager holds every image and starts on
 * the tapped one.
 */
package com.sellarel.picture;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.sellarel.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The gallery, opened as an image answer of a questionnaire opens it, pages through all
 * the images and starts on the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureActivityTest {

    @Test
    public void showsEveryImageStartingOnTheTappedOne() {
        // Three names in order; the tapped one is the second.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("del", "Y");
        intent.putExtra("url", "b.jpg");
        intent.putStringArrayListExtra("img_url_list", urls);

        // Building from the intent gives the screen the same extras the questionnaire would.
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager_imgs);
        // One page for each name in the list.
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1, because the tapped name is second in the list.
        assertEquals(1, pager.getCurrentItem());
    }
}
