package com.sellarel.cloud.dialog.error;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * @function 云测一般提示。
 */
public class NormalErrorDialogPage extends CloudErrorDialogPage {

	/**
	 * The layout is inflated once here. setTip and setLeftDrawable write into this same view, so a
	 * later call replaces the text or image set by an earlier one.
	 */
	public NormalErrorDialogPage(Context context) {
		super(context);
		mContext = context;
		mContentView = View.inflate(context, R.layout.dialog_error_tip, null);
	}

	@Override
	public View getView() {
		return mContentView;
	}

	@Override
	public void setTip(String key) {
		// The id comes from the com.sellarel.mchat R class but the layout comes from this app's R.
		// If dialog_error_tip has no such view, this lookup returns null and setText fails.
		TextView tip = (TextView) mContentView.findViewById(com.sellarel.mchat.R.id.tip);
		tip.setText(key);
	}

	@Override
	public void setLeftDrawable(Drawable drawable) {
		mLeftImageView = (ImageView) mContentView
				.findViewById(com.sellarel.mchat.R.id.leftDrawable);
		mLeftImageView.setImageDrawable(drawable);

	}

	private ImageView mLeftImageView;
	private Context mContext;
	private View mContentView;

	@Override
	public void prepareData() {

	}
}
