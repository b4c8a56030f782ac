package com.sellarel.cloud.base.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * The animations of the connect screens: a hand sliding the device on, and picture sequences
 * (animation-list drawables) played in a loop or once.
 */
public class ViewAnimator {

	private static final long SLIDE_DURATION = 1000;

	/** Slides the view left by the distance (px) and keeps it there. */
	public static void slideLeftBy(ImageView view, float distance) {
		TranslateAnimation slide = new TranslateAnimation(0, -distance, 0, 0);
		slide.setDuration(SLIDE_DURATION);
		slide.setFillAfter(true);
		view.startAnimation(slide);
	}

	/** Shows the picture and, when it is a frame animation, plays it in a loop. */
	public static void playFrameAnimation(ImageView view, int resId) {
		play(view, resId, false);
	}

	/** Shows the picture and, when it is a frame animation, plays it once. */
	public static void playFrameAnimationOnce(ImageView view, int resId) {
		play(view, resId, true);
	}

	private static void play(ImageView view, int resId, boolean once) {
		view.setImageResource(resId);
		Drawable drawable = view.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable frames = (AnimationDrawable) drawable;
			frames.stop();
			frames.setOneShot(once);
			frames.start();
		}
	}
}
