/*
 * Shows one image in a zoomable PhotoView, loaded from the URL given to newInstance, with a delete
 * button that appears only when the del flag is true. Tapping that button finishes the host
 * activity with RESULT_OK and the image URL in the "url" extra, so a caller that started it for a
 * result learns which image to remove.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.ImageLoader;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;

import uk.co.senab.photoview.PhotoView;

public class ImageOnlyFragment extends BaseFragment implements View.OnClickListener{

    private String imageUrl;
    /**
     * The keys "img_url" and "del" written here must match the ones onCreateView reads back.
     */
    public static ImageOnlyFragment newInstance(String url, boolean mDel) {
        ImageOnlyFragment fragment = new ImageOnlyFragment();
        Bundle args = new Bundle();
        args.putString("img_url", url);
        args.putBoolean("del",mDel);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img_only, container, false);
        PhotoView iv_smooth =(PhotoView)view.findViewById(R.id.iv_smooth);
        ImageView iv_del =(ImageView)view.findViewById(R.id.iv_del);
        // Kept in a field because onClick later puts it into the result intent.
        imageUrl = getArguments().getString("img_url");
        if(getArguments().getBoolean("del")){
            iv_del.setVisibility(View.VISIBLE);
            iv_del.setOnClickListener(this);
        }else{
            iv_del.setVisibility(View.GONE);
        }
        ImageLoader.displayImage(imageUrl, iv_smooth);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_smooth:
                getActivity().finish();
                break;
            case R.id.iv_del:

                // Reached only when del was true, since the listener is attached only in that
                // case.
                Intent intent = new Intent();
                intent.putExtra("url", imageUrl);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }

    }
}
