/*
 * Shows one image from a URL in a zoomable PhotoView, with a delete icon that appears only when
 * the "del" argument is true. Tapping that icon returns the image URL to the hosting activity
 * under the "url" extra with RESULT_OK and then finishes it.
 */
package com.sellarel.subscribe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.ImageLoader;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.subscribe.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends BaseFragment implements View.OnClickListener {
    private String imageUrl;

    public static PhotoViewFragment newInstance(String url, boolean need_del) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("img_url", url);
        bundle.putBoolean("del", need_del);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img_only, container, false);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_smooth);
        ImageView delView = (ImageView) view.findViewById(R.id.iv_del);
        imageUrl = getArguments().getString("img_url");

        // The click listener is attached only when the icon is shown, so a hidden icon never
        // reaches onClick.
        if (getArguments().getBoolean("del")) {
            delView.setVisibility(View.VISIBLE);
            delView.setOnClickListener(this);
        } else {
            delView.setVisibility(View.GONE);
        }

        ImageLoader.display(imageUrl, imageView);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_smooth) {
            getActivity().finish();
        } else if (view.getId() == R.id.iv_del) {
            // The result carries the same URL the fragment was created with, so the caller can
            // match the result to its image.
            Intent intent = new Intent();
            intent.putExtra("url", imageUrl);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
