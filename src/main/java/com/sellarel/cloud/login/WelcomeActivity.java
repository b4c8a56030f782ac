/*
 * Inflates each layout in PAGES, in order, into a ViewPager. The enter button on the last page
 * marks the guide in GuideManager, opens the login screen and closes this one.
 */
package com.sellarel.cloud.login;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.login.guide.GuideManager;
import com.sellarel.cloud.login.pager.ViewPagerAdapter;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页: the welcome pages shown on the first start; the last one leads to the login, after
 * which the pages are not shown again.
 */
public class WelcomeActivity extends BaseActivity {

    private static final int[] PAGES = {R.layout.start_welcome_page_1, R.layout.start_welcome_page_2,
            R.layout.start_welcome_page_3};

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_welcome);
        LayoutInflater inflater = getLayoutInflater();
        List<View> pages = new ArrayList<>();
        for (int page : PAGES) {
            // Inflated with no parent, so the adapter can attach each page itself. Only the last
            // page is searched for the enter button.
            pages.add(inflater.inflate(page, null));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.vp_welcome);
        pager.setAdapter(new ViewPagerAdapter(pages));
        pages.get(pages.size() - 1).findViewById(R.id.btn_welcome_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    private void enter() {
        GuideManager.getInstance().setFinished(false);
        // Passing this Activity as the context means start adds no task flags, and finish then
        // removes the welcome screen from the back stack.
        LoginActivity.start(this);
        finish();
    }
}
