/*
 * Shows an ad image in a full-window dialog with a close button. newInstance puts the image URL
 * into the fragment arguments, and onCreate reads it back. onCreateView sizes the window, the
 * image and the close button from the screen width, then loads the image. A click listener for the
 * image can be given before or after the view exists, and it is applied in either case.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.ImageLoader;
import com.sellarel.mcloud.kidney.databinding.ServiceAdBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.GlideRoundTransform;

public class HomeCommonServiceAdDialogFragment extends DialogFragment {


    /**
     * Argument key under which newInstance stores the image URL for onCreate.
     */
    private static final String CLOUD_COMMON_SERVICE_AD = "common_service_ad_rul";
    public static final String TAG = HomeCommonServiceAdDialogFragment.class.getSimpleName();
    private String adUrl;

    private ServiceAdBinding binding;
    private View.OnClickListener clickListener;


    public HomeCommonServiceAdDialogFragment() {

    }

    public static HomeCommonServiceAdDialogFragment newInstance(String adUrl) {
        HomeCommonServiceAdDialogFragment fragment = new HomeCommonServiceAdDialogFragment();
        Bundle args = new Bundle();
        args.putString(CLOUD_COMMON_SERVICE_AD, adUrl);
        // Passing the URL through the arguments Bundle lets it come back when the fragment is
        // recreated.
        fragment.setArguments(args);
        // Back presses and outside touches don't dismiss the dialog, so the close button is the
        // way out.
        fragment.setCancelable(false);
        return fragment;
    }

    public HomeCommonServiceAdDialogFragment setOnClickListener(View.OnClickListener clickListener) {
        if (binding == null) {// 视图未创建时先缓存点击事件
            this.clickListener = clickListener;
        } else {
            // The view already exists, so the listener is attached at once. The method returns
            // this, so it can be chained after newInstance.
            binding.adImage.setOnClickListener(clickListener);
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing URL becomes an empty string rather than null.
        adUrl = getArguments().getString(CLOUD_COMMON_SERVICE_AD, "");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NoTitleDialogActivity);
    }

    private Point getScreenSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point pointScreenSize = new Point();
        wm.getDefaultDisplay().getSize(pointScreenSize);
        return pointScreenSize;
    }

    /**
     * 图片的长宽比 是 224:320 当前现实效果设置为 屏幕宽 75%
     */
    private void adjustImageWidth(ImageView image, Point pointScreenSize) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        // For a screen 1080 px wide, the width is 810 and the height is 810 / 0.7, about 1157. 0.7
        // is 224 / 320.
        params.width = (int) (0.75f * pointScreenSize.x);// 当前现实效果设置为 屏幕宽 75%
        params.height = (int) (params.width / 0.7f);
        image.setLayoutParams(params);
    }

    private void adjustCloseButtonSize(ImageView close, Point pointScreenSize) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) close.getLayoutParams();
        // The button is a square of 10% of the screen width, for example 108 x 108 px on a 1080 px
        // screen.
        params.width = params.height = (int) (0.1f * pointScreenSize.x);
        close.setLayoutParams(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = ServiceAdBinding.inflate(inflater, container, false);
        // The close button dismisses the dialog.
        binding.closeButton.setOnClickListener(v -> dismiss());

        Window window = getDialog().getWindow();
        // The background resource and zero decor padding, with MATCH_PARENT on both sides, make
        // the layout fill the whole window, aligned to the bottom.
        window.setBackgroundDrawableResource(com.sellarel.subscribe.R.color.color_transport);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Sizes come from the default display, so the image and button scale with the screen, not
        // with the container.
        Point point = getScreenSize();
        adjustImageWidth(binding.adImage, point);
        adjustCloseButtonSize(binding.closeButton, point);
        // The placeholder shows while loading and the error drawable shows if the load fails. Both
        // are drawn with rounded corners.
        ImageLoader.with(getContext()).load(adUrl)
                .transform(new GlideRoundTransform(getContext()))
                .placeholder(com.sellarel.mcloud.rafy.R.drawable.home_service_ad_alert_downloading)
                .error(com.sellarel.mcloud.rafy.R.drawable.home_service_ad_alert_failed)
                .into(binding.adImage);
        // Applies a listener cached by setOnClickListener before the view existed. If none was
        // cached, this sets null.
        binding.adImage.setOnClickListener(clickListener);
        return binding.getRoot();
    }
}
