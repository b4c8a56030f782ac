/*
 * Links a scrolling view to an AppBarLayout and fades in the toolbar background, logo and hidden
 * service-name text as the app bar scrolls away. layoutDependsOn caches the needed views from the
 * app bar. onDependentViewChanged then turns the app bar's offset into one alpha between 0 and 1.
 */
package com.sellarel.cloud.home.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class RecyclerViewBehavior extends AppBarLayout.ScrollingViewBehavior {
	private Toolbar tlCloudToolbar;
	private ImageView ivToolbarLogo;
	private RelativeLayout rlServiceBg;
	private TextView tvHideServiceName;

	public RecyclerViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		if (super.layoutDependsOn(parent, child, dependency)) {
			// The views are looked up once and cached, on the first call where super.layoutDependsOn returns
			// true. onDependentViewChanged reads them with no null checks, so it depends on this having run first.
			if (tlCloudToolbar == null) {
				tlCloudToolbar = (Toolbar) dependency.findViewById(R.id.tl_cloud_toolbar);
				ivToolbarLogo = (ImageView) tlCloudToolbar.findViewById(R.id.iv_toolbar_logo);
				rlServiceBg = (RelativeLayout) dependency.findViewById(R.id.rl_service_container);
				tvHideServiceName = (TextView) tlCloudToolbar.findViewById(R.id.tv_hide_service_name);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		// The fade range is the service container's height minus the toolbar's height. For
		// example, 400 - 100 gives 300. A Y of -150 gives alpha 0.5, so the background alpha is
		// 127. Any Y beyond -300 is clamped to 1.
		int measuredHeight = rlServiceBg.getMeasuredHeight();
		float translationY = Math.abs(dependency.getY());
		float range = measuredHeight - tlCloudToolbar.getMeasuredHeight();
		float alpha = Math.min(translationY / (range * 1.0f), 1f);
		tlCloudToolbar.getBackground().setAlpha((int) (255 * alpha));

		ivToolbarLogo.setAlpha(alpha);

		tvHideServiceName.setAlpha(alpha);

		// The return value comes from super, so the scrolling view's own positioning still runs.
		return super.onDependentViewChanged(parent, child, dependency);
	}

}
