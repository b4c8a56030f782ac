/*
 * A full-screen image pager: it shows the URLs from the "img_url_list" extra and opens on the
 * entry equal to the "url" extra. A missing or empty list falls back to a single page for that
 * URL. The adapter also receives whether deletion is allowed, which is true only when the "del"
 * string extra is "Y".
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellarel.cloud.archive.adapter.TitledPagerAdapter;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.viewpager.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {
    private PhotoViewPager viewPager;
    private List<String> imageUrls;
    private String currentUrl;
    TitledPagerAdapter pagerAdapter;
    private boolean deletable;

    /**
     * Does not set "del", so pages opened this way are not deletable.
     */
    public static void start(Context context, String url, ArrayList<String> urls) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("url", url);
        intent.putStringArrayListExtra("img_url_list", urls);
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
        imageUrls = getIntent().getStringArrayListExtra("img_url_list");
        // Read as a string compared with "Y", not as a boolean extra.
        deletable = TextUtils.equals(getIntent().getStringExtra("del"), "Y");
        // The fallback list holds currentUrl, which may itself be null.
        if (imageUrls == null || imageUrls.isEmpty()) {
            imageUrls = new ArrayList<String>();
            imageUrls.add(currentUrl);
        }
        pagerAdapter = new TitledPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setTitles(imageUrls, deletable);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the first URL equal to currentUrl and returns early, skipping the default; for
        // example [a, b, c] with url b opens page 1. No match, or a single URL, opens page 0.
        if (imageUrls.size() > 1) {
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                if (TextUtils.equals(currentUrl, url)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
        viewPager.setCurrentItem(0);
    }

}
