package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

/** Hears a SlideBar released: confirmed when its thumb was slid all the way. */
public interface SlideListener {

	void onSlide(boolean confirmed);
}
