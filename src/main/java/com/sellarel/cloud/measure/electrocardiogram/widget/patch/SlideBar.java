package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide to confirm: when the thumb is let go, the listener hears whether it reached the end.
 * The thumb stays where it was let go until reset.
 */
public class SlideBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	private SlideListener slideListener;

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(this);
	}

	public void setSlideListener(SlideListener listener) {
		this.slideListener = listener;
	}

	public void reset() {
		setProgress(0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (slideListener != null) {
			slideListener.onSlide(getProgress() >= getMax());
		}
	}
}
