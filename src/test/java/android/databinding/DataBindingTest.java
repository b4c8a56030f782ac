package android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.sellarel.subscribe.FaceCancelActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.ReasonCommitBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Data binding through the app's own screens and rows: the layout's root tag leads the runtime to
 * the binding class of the app's mapping, the binding finds the layout's views, and what the
 * screen sets on the binding reaches the views and the handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingTest {

    @Test
    public void subscribeScreenBindsItsLayout() {
        ActivityController<FaceCancelActivity> controller = Robolectric.buildActivity(FaceCancelActivity.class,
                new Intent()).setup();
        FaceCancelActivity activity = controller.get();
        ReasonCommitBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.et_asc_reason));

        assertSame(activity.findViewById(R.id.tv_asc_commit), binding.commitText);
        ((EditText) binding.reasonEdit).setText("  too late  ");
        binding.commitText.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("too late", shadow.getResultIntent().getStringExtra("reason"));
    }
}
