package com.sellarel.cloud.base.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.Animation;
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

	/**
	 * Slides the hand over to the device; when it gets there, the handler gets message 4 (the
	 * connect screen then plays the device's pictures).
	 */
	public static void showDeviceAnimation(ImageView hand, ImageView device, final Handler handler) {
		TranslateAnimation slide = new TranslateAnimation(0, device.getLeft() - hand.getLeft(), 0, 0);
		slide.setDuration(SLIDE_DURATION);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		hand.startAnimation(slide);
	}

	/** Plays the view's frame animation once and sends the handler message what when it ends. */
	public static void playAndNotifyAfter(ImageView view, Handler handler, int what) {
		long duration = 0;
		Drawable drawable = view.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable frames = (AnimationDrawable) drawable;
			for (int i = 0; i < frames.getNumberOfFrames(); i++) {
				duration += frames.getDuration(i);
			}
			frames.stop();
			frames.setOneShot(true);
			frames.start();
		}
		handler.sendEmptyMessageDelayed(what, duration);
	}
}
