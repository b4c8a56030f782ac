/*
 * Shows a battery level by inflating a layout and changing the level of the ClipDrawable in its
 * progress image. setProgress turns a percentage into the drawable's 0 to 10000 level range.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellarel.mcloud.rafy.R;

/**
 * 自定义电量loading
 */

public class BatteryCustomClipLoading extends FrameLayout {
    private ImageView progressView;
    private int progress = 0;//范围：0~10000
    private ClipDrawable clipDrawable;

    public BatteryCustomClipLoading(Context context) {
        this(context, null);
    }

    public BatteryCustomClipLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryCustomClipLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent and then added, so layout params on the XML root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_loading, null);
        this.addView(view);
        progressView = (ImageView) findViewById(R.id.iv_progress);
        // The layout's iv_progress image must hold a ClipDrawable, otherwise this cast throws.
        clipDrawable = (ClipDrawable) progressView.getDrawable();
    }

    /**
     * 设置loading 进度
     *
     * @param progress integer from 0(0%) to 100(100%)
     */
    public void setProgress(int progress) {
        // Multiplies the percentage by 100 to get the level, so 45 becomes 4500. Anything above
        // 100, such as 101 (10100), resets to 0, which fully clips the image.
        this.progress = progress * 100;
        if (this.progress > 10000) {
            this.progress = 0;
        }
        clipDrawable.setLevel(this.progress);
    }
}
