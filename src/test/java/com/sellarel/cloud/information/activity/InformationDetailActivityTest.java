package com.sellarel.cloud.information.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.cloud.information.dialog.CommentDialogFragment;
import com.sellarel.cloud.share.AppShareTest;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An article shows its title and comment; a vote, a favourite and a new comment (after an
 * empty one is refused) reach the article server, and the list then shows both comments. A kept
 * article opens from my favourites and is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationDetailActivityTest {

    @Test
    public void votesFavouritesAndComments() throws Exception {
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900003401", "Reader34");

        InformationDetailActivity page = open(301, "盐与血压");
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.frv_comment);
        // The adapter already holds the one comment the server ships for article 301, because open
        // returned only once the title had loaded.
        assertEquals(1, comments.getAdapter().getItemCount());
        // the reader's comment: a registered user with no avatar shows her own name
        assertTrue(TestBackend.waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null));
        // The row is read only after waitFor sees a bound view holder at position 0, since the
        // RecyclerView may not have laid out its rows yet.
        View row = comments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("王女士", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // posted at 22:15 UTC, its time shows in 24-hour form
        Calendar at = Calendar.getInstance();
        // The expected time is worked out in the test JVM's default zone, so the assertion holds
        // whatever zone the machine runs in, as long as the app formats in the same zone.
        at.setTimeInMillis(1700000100000L);
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString()
                .endsWith(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));

        page.findViewById(R.id.iv_zan).performClick();
        TextView votes = (TextView) page.findViewById(R.id.tv_zan_count);
        // The count is updated after the server answers, so the test waits until the text equals
        // "4" instead of checking it straight after the click.
        assertTrue(TestBackend.waitFor(() -> "4".contentEquals(votes.getText())));
        View favourite = page.findViewById(R.id.iv_favorite);
        favourite.performClick();
        assertTrue(TestBackend.waitFor(favourite::isSelected));
        // Both the vote and the favourite are checked on the server side as exactly one record
        // owned by this reader, not only in the views.
        assertEquals(1, OtherPartsFixture.owned(server, "vote", me).size());
        assertEquals(1, OtherPartsFixture.owned(server, "favorite", me).size());

        page.findViewById(R.id.tv_comment).performClick();
        // A DialogFragment is added through a fragment transaction that commits on the main
        // looper, so the looper is idled before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((CommentDialogFragment) page.getSupportFragmentManager().findFragmentByTag("information")).getView();
        dialog.findViewById(R.id.tv_commit).performClick();
        // The first commit comes with an empty field, and the toast shows that it was refused.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("I will try less salt");
        // The counter reads the 20 characters of the typed text over 200.
        assertEquals("20/200", ((TextView) dialog.findViewById(R.id.tv_count)).getText().toString());
        dialog.findViewById(R.id.tv_commit).performClick();
        // The list reaches two items only after the new comment has been posted and the comments
        // reloaded.
        assertTrue(TestBackend.waitFor(() -> comments.getAdapter().getItemCount() == 2));
    }

    /** My favourites list the two articles kept; the second opens its own page, which shares it to WeChat. */
    @Test
    public void opensAFavouriteAndSharesIt() throws Exception {
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900003402", "Keeper34");
        for (int id = 302; id <= 303; id++) {
            // Articles 302 and 303 are favourited in turn, and the ternary supplies the title that
            // open waits for on each page.
            View favourite = open(id, id == 302 ? "每天走一走" : "睡眠与血糖").findViewById(R.id.iv_favorite);
            favourite.performClick();
            assertTrue(TestBackend.waitFor(favourite::isSelected));
        }
        InformationFavoriteActivity favourites = Robolectric.buildActivity(InformationFavoriteActivity.class).setup().get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.rv_list);
        // Waiting for a bound holder at position 1 makes sure both kept articles have been listed
        // before one is tapped.
        assertTrue(TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        // The second row holds article 303, as the later title check shows, and tapping it starts
        // the detail activity through the favourites activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        InformationDetailActivity page = Robolectric.buildActivity(InformationDetailActivity.class, opened).setup().get();
        TextView title = (TextView) page.findViewById(R.id.tv_title);
        // The page built from that intent loads its own article, which is proven by the title of
        // 303.
        assertTrue(TestBackend.waitFor(() -> "睡眠与血糖".contentEquals(title.getText())));

        page.findViewById(R.id.actionbar_right).performClick();
        // The share dialog and its grid of channels may appear only after a request, so the test
        // waits for both.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppShareTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null));
        GridView channels = AppShareTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The channel view at adapter position 1 is built and clicked directly, and the request it
        // produces is the one sent to WeChat.
        channels.getAdapter().getView(1, null, channels).performClick();
        List<BaseReq> requests = WXApiImplStandIn.getSentRequests();
        SendMessageToWX.Req sent = (SendMessageToWX.Req) requests.get(requests.size() - 1);
        String link = ((WXWebpageObject) sent.message.mediaObject).webpageUrl;
        assertEquals("睡眠与血糖", sent.message.title);
        // The link sent to WeChat must equal the url of the share record that the server stored
        // for this reader.
        assertEquals(OtherPartsFixture.owned(server, "share", me).get(0).get("url").getAsString(), link);
        assertEquals((byte) 0x89, sent.message.thumbData[0]); // the decoded thumbnail is a PNG picture
    }

    /** The article's page (one the server ships: 301 to 303) as the app opens it, once its title shows. */
    private static InformationDetailActivity open(int id, String title) throws Exception {
        // A plain host activity records the intent that start fires, so the test can build the
        // detail page from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InformationDetailActivity.start(home, id);
        InformationDetailActivity page = Robolectric.buildActivity(InformationDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView shown = (TextView) page.findViewById(R.id.tv_title);
        assertTrue(TestBackend.waitFor(() -> title.contentEquals(shown.getText())));
        return page;
    }
}
