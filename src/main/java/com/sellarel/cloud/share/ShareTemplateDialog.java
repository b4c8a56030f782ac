/*
 * Builds and shows a result dialog for one of five outcome types, each with its own text and icon,
 * and returns it already showing. Confirm dismisses it and finishes the context when that context
 * is a FragmentActivity.
 */
package com.sellarel.cloud.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class ShareTemplateDialog {

	/**
	 * The five types, 0 to 4, select the cases in createResultDialog; any other value leaves the
	 * layout's own text and icon.
	 */
	public final static int TYPE_SHARE_SUCCESS = 1;
	public final static int TYPE_INVITE_SUCCESS = 2;
	public final static int TYPE_SHARE_FAIL = 3;
	public final static int TYPE_INVITE_FAIL = 4;
	public final static int TYPE_SHARE_CANCEL = 0;
	private static Dialog currentDialog;

	/**
	 * The dialog is built non-cancelable, so only the confirm button closes it; show() is called
	 * before returning, so callers need not show it.
	 */
	public static Dialog createResultDialog(final Context context, final int TYPE, boolean cancelable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View shareResultView = inflater.inflate(R.layout.dialog_share_template, null);
		ImageView shareImag = (ImageView) shareResultView.findViewById(com.sellarel.subscribe.R.id.iv_icon);
		TextView declareText = (TextView) shareResultView.findViewById(R.id.tv_declare);

		switch (TYPE) {
			case TYPE_SHARE_CANCEL:
				declareText.setText(R.string.cancel);
				shareImag.setImageDrawable(context.getResources().getDrawable(R.drawable.public_share_ic_cancel));
				break;
			case TYPE_SHARE_SUCCESS:
				declareText.setText(R.string.share_info_success);
				shareImag.setImageDrawable(context.getResources().getDrawable(R.drawable.testresultsview_ic_done));
				break;
			case TYPE_INVITE_SUCCESS:
				shareImag.setImageDrawable(context.getResources().getDrawable(R.drawable.testresultsview_ic_done));
				declareText.setText(R.string.invite_info_success);
				break;
			case TYPE_SHARE_FAIL:
				declareText.setText(R.string.share_info_fail);
				shareImag.setImageDrawable(context.getResources().getDrawable(R.drawable.public_share_ic_fail));
				break;
			case TYPE_INVITE_FAIL:
				declareText.setText(R.string.invite_info_fail);
				shareImag.setImageDrawable(context.getResources().getDrawable(R.drawable.public_share_ic_fail));
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setPositiveButton(com.sellarel.mchat.R.string.action_confirm, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A context that is not a FragmentActivity only has its dialog dismissed, and the
				// screen stays open.
				if (context instanceof FragmentActivity) {
					((FragmentActivity) context).finish();
				}
			}
		});

		builder.setView(shareResultView);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
