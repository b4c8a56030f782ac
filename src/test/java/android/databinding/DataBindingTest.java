package android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sellarel.subscribe.CommentActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.CommentInputBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Data binding through the app's comment screen: the layout's root tag leads the runtime to the
 * binding class of the app's mapping, and what the screen sets through it reaches the views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingTest {

    @Test
    public void subscribeScreen() {
        Intent intent = new Intent().putExtra("key_message_id", 3).putExtra("key_msg_commented", false);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        CommentInputBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.tv_asc_like));

        assertEquals(activity.getString(R.string.comment_hint), binding.inputEdit.getHint().toString());
        binding.inputEdit.setText("   ");
        binding.submitText.performClick();
        assertEquals(activity.getString(R.string.commit_error_text_range), ShadowToast.getTextOfLatestToast());

        // A comment already made is shown read-only: no hint to write one, no submit.
        binding.setTodo(true);
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertEquals(activity.getString(R.string.todo), binding.inputEdit.getHint().toString());
        assertEquals(View.GONE, binding.submitText.getVisibility());
    }
}
