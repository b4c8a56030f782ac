/*
 * Builds a dialog whose only content is an ImageView playing the given drawables as an endless
 * frame animation, 500 ms per frame. The animation is already started, and the caller shows the
 * dialog.
 */
package com.sellarel.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.rafy.R;

public class FrameAnimationDialog {
	
	public static Dialog createAnimationDialog(Context context, int... imageResIDs) {
		Dialog dialog = new Dialog(context, R.style.DialogTranslucentStyle);
		
		AnimationDrawable animationDrawable = new AnimationDrawable();
		// With no ids the animation has no frames.
		if (imageResIDs != null && imageResIDs.length > 0) {
			for (int imageResID : imageResIDs) {
				animationDrawable.addFrame(ContextCompat.getDrawable(context, imageResID), 500);
			}
		}
		ImageView imageView = new ImageView(context);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (!CloudApplication.isSdkAtLeast(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
			imageView.setBackgroundDrawable(animationDrawable);
		} else {
			imageView.setBackground(animationDrawable);
		}
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		dialog.setContentView(imageView);
		return dialog;
	}

}
