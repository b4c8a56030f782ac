/*
 * Shows one or more images full screen in a swipeable pager, with an optional delete flag handed
 * to the page adapter. It reads the image list, the starting image address and the delete flag
 * from the launching intent. It then opens on the page whose address matches that starting image.
 */
package com.sellarel.picture;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.adapter.ServiceTabPagerAdapter;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示
 */
public class PictureActivity extends BaseActivity {

    private PhotoViewPager viewPager;

    ServiceTabPagerAdapter adapter;

    private List<String> imgUrls;

    private String url;

    private boolean canDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_questionnaire);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager_imgs);
        url = getIntent().getStringExtra("url");
        imgUrls = getIntent().getStringArrayListExtra("img_url_list");
        // Deletion is enabled only when the "del" extra is exactly "Y"; a missing extra leaves it
        // off.
        canDelete = TextUtils.equals(getIntent().getStringExtra("del"), "Y");
        // With no list or an empty list, the pager gets a one-page list holding just the "url"
        // extra, even if that extra is null.
        if (imgUrls == null || imgUrls.isEmpty()) {
            imgUrls = new ArrayList<String>();
            imgUrls.add(url);
        }
        adapter = new ServiceTabPagerAdapter(getSupportFragmentManager());
        adapter.setData(imgUrls, canDelete);
        viewPager.setAdapter(adapter);
        int index = 0;
        // The search runs only for multi-image lists, and the early return skips the fallback
        // below once a match is selected.
        if (imgUrls.size() > 1) {
            for (int i = 0; i < imgUrls.size(); i++) {
                String imageUrl = imgUrls.get(i);
                if (TextUtils.equals(url, imageUrl)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
        // Reached for single-image lists or when no entry equals "url", so the pager opens on the
        // first page.
        viewPager.setCurrentItem(index);
    }
}
