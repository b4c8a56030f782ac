/*
 * Builds a modal alert dialog around a number-pick page and reports the chosen value or the cancel
 * through a ResultCallback. The page comes from the dialog factory registry and is configured
 * before its view is placed in the builder. Each button calls one method of the callback.
 */
package com.sellarel.cloud.dialog.numberpick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sellarel.cloud.dialog.DialogFactory;
import com.sellarel.cloud.dialog.DialogFactoryRegistry;

public class NumberPickDialogs {

	public static Dialog createNumberPickDialog(Context context, final ResultCallback resultCallback, 	int from, int to, int initValue, String rightText, String title,
			String positiveText, String negativeText) {

		// The cast assumes the factory registered under key 30 returns a CloudNumberPickDialogPage
		// for the normal type.
		final CloudNumberPickDialogPage page = (CloudNumberPickDialogPage) DialogFactoryRegistry.get(30)
				.createPage(context, DialogFactory.normalType);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Range and right text are applied to the page before its view is handed to the builder
		// below.
		new CloudNumberPickDialogPage.Configurer(page).setRange(from, to, initValue).setRightText(rightText).build();

		builder.setTitle(title);
		builder.setView(page.getView());
		// Back and outside touches do not close the dialog, so the dialog is closed only through
		// the two buttons.
		builder.setCancelable(false);

		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The value is read from the page when the button is clicked, not when the dialog
				// is built.
				resultCallback.onConfirm(page.getValue());
			}
		});

		builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resultCallback.onCancel();
			}
		});
		return builder.create();

	}

	public interface ResultCallback {

		void onConfirm(Object obj);

		void onCancel();
	}
}
