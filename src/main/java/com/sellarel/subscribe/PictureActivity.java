/*
 * Full-screen image pager: it is given a current url and a list of urls, shows them in a
 * PhotoViewPager through ServiceTabPagerAdapter, and opens at the current url. An extra "del"
 * equal to "Y" makes the pages deletable; start never sets it, so only callers that build their
 * own intent can turn it on.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.adapter.ServiceTabPagerAdapter;
import com.sellarel.widget.viewpager.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {

    private PhotoViewPager viewPager;
    private List<String> pictureUrls; // 我们需要展示的图片url
    private String currentUrl;
    private boolean deletable;
    ServiceTabPagerAdapter adapter;

    public static void start(Context context, String url, ArrayList<String> paths) {

        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("url", url);
        intent.putStringArrayListExtra("img_url_list", paths);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager_imgs);

        currentUrl = getIntent().getStringExtra("url");
        pictureUrls = getIntent().getStringArrayListExtra("img_url_list");
        // TextUtils.equals is null-safe, so a missing extra simply means the pages are not
        // deletable.
        deletable = TextUtils.equals("Y", getIntent().getStringExtra("del"));

        // With no list, the pager shows only the current url, even when that url is null.
        if (pictureUrls == null || pictureUrls.isEmpty()) {
            pictureUrls = new ArrayList<>();
            pictureUrls.add(currentUrl);
        }
        adapter = new ServiceTabPagerAdapter(getSupportFragmentManager());
        adapter.setData(pictureUrls, deletable);
        viewPager.setAdapter(adapter);

        int defaultShowIndex = 0;
        // The first url equal to the current one picks the start page, e.g. [a, b, c] with current
        // b opens at index 1; no match, or a single-item list, opens at 0.
        if (pictureUrls.size() > 1) {
            for (int i = 0; i < pictureUrls.size(); i++) {
                String url = pictureUrls.get(i);
                if (TextUtils.equals(currentUrl, url)) {
                    defaultShowIndex = i;
                    break;
                }
            }
        }
        viewPager.setCurrentItem(defaultShowIndex);
    }
}
