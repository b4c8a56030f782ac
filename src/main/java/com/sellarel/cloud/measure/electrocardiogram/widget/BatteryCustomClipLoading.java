/*
 * Shows an image whose visible part follows a progress value, by setting the level of the
 * ClipDrawable held by the image in the inflated layout.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellarel.mcloud.rafy.R;

public class BatteryCustomClipLoading extends FrameLayout {
	private ImageView mIvProgress;
	private ClipDrawable mClipDrawable;
	private int mProgress = 0;
	
	
	public BatteryCustomClipLoading(Context context) {
		this(context, null, 0);
	}

	public BatteryCustomClipLoading(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatteryCustomClipLoading(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The image in the inflated layout must hold a ClipDrawable, or the cast fails during
	 * construction.
	 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_loading, null);
		this.addView(view);
		mIvProgress = (ImageView) findViewById(R.id.iv_progress);
		mClipDrawable = (ClipDrawable) mIvProgress.getDrawable();
	}

	/**
	 * Progress is on a 0–100 scale and maps to ClipDrawable levels 0–10000, so 37 becomes level
	 * 3700. Anything above 100 wraps back to level 0.
	 */
	public void setProgress(int progress) {
		mProgress = progress * 100;
		if (mProgress > 10000) {
			mProgress = 0;
		}
		mClipDrawable.setLevel(mProgress);
	}

}
