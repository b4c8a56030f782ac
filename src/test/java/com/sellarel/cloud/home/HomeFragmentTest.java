/*
 * Exercises the home tab and the food lookup screens against the shared test backend. The home
 * tests seed records on the backend, sign in through HomeSettingsFixture, open the main tabs on
 * tab 0, and wait for the fragment's lists to fill from the server. Opening the tabs starts other
 * screens on its own, so the started-activity queue is drained before a tap; the next recorded
 * intent is then the one that tap caused. The food tests build the search, list and detail
 * activities, each from the intent the previous one started.
 */
package com.sellarel.cloud.home;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.TestBackend;
import com.sellarel.cloud.home.food.FoodDetailActivity;
import com.sellarel.cloud.home.food.FoodListActivity;
import com.sellarel.cloud.home.food.FoodSearchActivity;
import com.sellarel.cloud.subscribe.DoctorInvitationActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.SubscribeTests;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab shows the account's service with its popup ad and lists its messages from
 * the server; a doctor's invitation in it opens the invitation screen. The food lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void startServer() {
        // get() is called once so that the backend exists before any test in the class runs.
        TestBackend.get();
    }

    @Test
    public void messagesAreListedAndAnInvitationOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = HomeSettingsFixture.signIn("13900000401");
        // Two messages owned by the signed-in account. The second one is the row tapped below,
        // which must open the invitation screen.
        TestBackend.get().seed("homeMessage", "{\"owner\":" + account.getId() + ",\"type\":1,\"subtype\":5,"
                + "\"title\":\"Clinic closed Monday\",\"content\":\"notice\",\"isread\":\"N\",\"serviceid\":7}");
        TestBackend.get().seed("homeMessage", "{\"owner\":" + account.getId() + ",\"type\":3,\"subtype\":5,"
                + "\"title\":\"Dr. Li invites you\",\"content\":\"join\",\"isread\":\"N\",\"serviceid\":7}");

        SubscribeTests.follow(account, 103); // the shipped kidney team, with its popup ad

        HomeFragment home = (HomeFragment) HomeSettingsFixture.openTab(0);
        EasyRecyclerView list = (EasyRecyclerView) home.getView().findViewById(R.id.rv_home_msg);
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
        // Both seeded messages arrive, and item 1 is the second one seeded.
        assertTrue(TestBackend.waitFor(() -> adapter.getCount() == 2));
        assertEquals("Dr. Li invites you", ((com.sellarel.cloud.home.bean.HomeMessage) adapter.getItem(1)).getTitle());
        // The followed service's team name and its ad dialog both appear only after their own
        // server answers, so each is waited for.
        assertTrue(TestBackend.waitFor(() -> HomeSettingsFixture.shows(home.getView(), "肾病管理团队")));
        assertTrue(TestBackend.waitFor(() -> home.getFragmentManager().findFragmentByTag(HomeCommonServiceAdDialogFragment.TAG) != null));

        // Each call pops one recorded intent, and the loop ends when the queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens the tabs started on their own
        }
        RecyclerView rows = list.getRecyclerView();
        // Adapter positions count header views, so item 1 sits at getHeaderCount() + 1. With one
        // header, for example, the tapped row is position 2.
        int position = adapter.getHeaderCount() + 1;
        // The row is created and bound by hand, so it can be tapped without measuring and laying
        // out the list.
        com.jude.easyrecyclerview.adapter.BaseViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorInvitationActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** The chat icon, tapped by an account that follows no service, opens the record picker. */
    @Test
    public void chatIconOpensTheRecordPickerWithoutAService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsFixture.signIn("13900000403");
        HomeFragment home = (HomeFragment) HomeSettingsFixture.openTab(0);
        // Drained as in the test above, so the intent read after the tap belongs to the chat icon.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens the tabs started on their own
        }
        // The icon's id comes from the kidney module's R class, not the app's.
        home.getView().findViewById(com.sellarel.mcloud.kidney.R.id.iv_chat_doctor).performClick();
        assertEquals(RecentRecordPickerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Food lookup: the server's categories (fruit first), a category's foods and a food's page; a search by name. */
    @Test
    public void looksUpFoodsByCategoryAndName() throws Exception {
        HomeSettingsFixture.signIn("13900000402");
        FoodSearchActivity search = Robolectric.buildActivity(FoodSearchActivity.class).setup().get();
        RecyclerView categories = (RecyclerView) search.findViewById(R.id.category_list);
        // Categories come from the server. Position 0 is the category whose title the food list
        // shows below.
        assertTrue(TestBackend.waitFor(() -> categories.findViewHolderForAdapterPosition(0) != null));
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_icon).performClick();
        FoodListActivity list = Robolectric.buildActivity(FoodListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("水果", ((TextView) list.findViewById(R.id.actionbar_title)).getText().toString());
        RecyclerView foods = ((PullToRefreshRecyclerView) list.findViewById(R.id.refresh_recycler_view)).getRefreshableView();
        // Foods load after the list opens; the row at position 1 is the food whose page title is
        // checked below.
        assertTrue(TestBackend.waitFor(() -> foods.findViewHolderForAdapterPosition(1) != null));
        foods.findViewHolderForAdapterPosition(1).itemView.performClick();
        FoodDetailActivity food = Robolectric.buildActivity(FoodDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("香蕉", ((TextView) food.findViewById(R.id.actionbar_title)).getText().toString());

        ((TextView) search.findViewById(R.id.search_edit)).setText("苹");
        // The search runs on the typed character, and exactly one food must match it.
        search.findViewById(R.id.iv_icon_search).performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.food_list);
        assertTrue(TestBackend.waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1));
        // Clearing the search must bring the category list back.
        search.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
    }

    /** Pulling up past a category's last food keeps its foods shown. */
    @Test
    public void pullingPastTheLastFoodKeepsTheFoods() throws Exception {
        HomeSettingsFixture.signIn("13900000404");
        // The list is opened directly with the categoryId extra instead of through the search
        // screen.
        FoodListActivity list = Robolectric.buildActivity(FoodListActivity.class,
                new Intent().putExtra("categoryId", 501)).setup().get(); // 水果, two foods
        PullToRefreshRecyclerView refresh = (PullToRefreshRecyclerView) list.findViewById(R.id.refresh_recycler_view);
        assertTrue(TestBackend.waitFor(() -> refresh.getRefreshableView().getAdapter() != null));
        // The widget is put into its refreshing state, then a RESET event from the end is
        // delivered by hand, as a pull up would deliver it.
        refresh.setRefreshing();
        list.onPullEvent(refresh, PullToRefreshBase.State.RESET, PullToRefreshBase.Mode.PULL_FROM_END);
        // Loading past the last food must still end the refresh, and the list must stay shown.
        assertTrue(TestBackend.waitFor(() -> !refresh.isRefreshing()));
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }
}
