package com.sellarel.subscribe;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teams marked hot are listed first; doctor teams found by a keyword are listed with
 * their hospital and department; the introduction of the one picked is shared (the server records
 * the share of that team) and followed (the server records the follow and the page closes).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceIntroActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void foundTeamIsSharedAndFollowed() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004001");
        int serviceId = 102; // the shipped heart rhythm team, the second of the two heart teams

        Activity host = SubscribeTests.host();
        SearchServiceActivity.launch(host, account, 1);
        SearchServiceActivity search = Robolectric.buildActivity(SearchServiceActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The first page, 热门推荐, lists the teams marked hot: the heart team and the kidney team.
        RecyclerView list = search.findViewById(R.id.rv_list_service);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertTrue(find(list, "心血管团队") != null && find(list, "肾病管理团队") != null);

        search.findViewById(R.id.toolbar_search).performClick();
        EditText keyword = search.findViewById(R.id.cet_sfs_search);
        keyword.setText("心");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertTrue(find(list.findViewHolderForAdapterPosition(1).itemView, "市第一人民医院 心内科") != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        ServiceIntroActivity activity = Robolectric.buildActivity(ServiceIntroActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        TextView name = activity.findViewById(R.id.tv_team_name);
        assertTrue(TestBackend.waitFor(() -> "心律失常团队".contentEquals(name.getText())));

        activity.findViewById(R.id.iv_share).performClick();
        assertTrue(TestBackend.waitFor(() -> server.records("share").stream().anyMatch(s -> "invite_service".equals(s.get("type").getAsString())
                && s.get("serviceid").getAsInt() == serviceId && s.get("owner").getAsInt() == account.getId())));

        activity.findViewById(R.id.btn_focuse).performClick();
        assertTrue(TestBackend.waitFor(activity::isFinishing));
        boolean followed = false;
        for (JsonObject follow : server.records("follow")) {
            followed |= follow.get("owner").getAsInt() == account.getId() && follow.get("serviceid").getAsInt() == serviceId;
        }
        assertTrue(followed);
    }
}
