package com.sellarel.cloud.information.activity;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.cloud.information.dialog.CommentDialogFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 34: an article shows its title and comment; a vote, a favourite and a new comment (after an
 * empty one is refused) reach the article server, and the list then shows both comments.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationDetailActivityTest {

    @Test
    public void votesFavouritesAndComments() throws Exception {
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900003401", "Reader34");
        int id = server.seed("article", "{\"title\":\"Salt and blood pressure\",\"url\":\"about:blank\",\"votes\":3,\"add_time\":1700000000,\"is_vote\":0,\"is_favorite\":0}");
        server.seed("articleComment", "{\"article_id\":" + id + ",\"message\":\"useful\",\"user_name\":\"Ann\",\"add_time\":1700000100}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InformationDetailActivity.start(home, id);
        InformationDetailActivity page = Robolectric.buildActivity(InformationDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView title = (TextView) page.findViewById(R.id.tv_title);
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.frv_comment);
        assertTrue(TestBackend.waitFor(() -> "Salt and blood pressure".contentEquals(title.getText())));
        assertEquals(1, comments.getAdapter().getItemCount());

        page.findViewById(R.id.iv_zan).performClick();
        TextView votes = (TextView) page.findViewById(R.id.tv_zan_count);
        assertTrue(TestBackend.waitFor(() -> "4".contentEquals(votes.getText())));
        View favourite = page.findViewById(R.id.iv_favorite);
        favourite.performClick();
        assertTrue(TestBackend.waitFor(favourite::isSelected));
        assertEquals(1, OtherPartsFixture.owned(server, "vote", me).size());
        assertEquals(1, OtherPartsFixture.owned(server, "favorite", me).size());

        page.findViewById(R.id.tv_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((CommentDialogFragment) page.getSupportFragmentManager().findFragmentByTag("information")).getView();
        dialog.findViewById(R.id.tv_commit).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("I will try less salt");
        dialog.findViewById(R.id.tv_commit).performClick();
        assertTrue(TestBackend.waitFor(() -> comments.getAdapter().getItemCount() == 2));
    }
}
