/*
 * Registered as registry type 30, it maps page type 1 to a NormalNumberPickDialogPage and any
 * other value to null.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

import com.sellarel.cloud.dialog.numberpick.CloudNumberPickDialogPage;
import com.sellarel.cloud.dialog.numberpick.NormalNumberPickDialogPage;

public class DialogFactory implements DialogFactory2{

	public static int normalType = 1;


	protected DialogFactory() {

	}

	@Override
	public CloudNumberPickDialogPage createPage(Context context, Object... args) {

		// args[0] must be an Integer: an empty argument list throws ArrayIndexOutOfBoundsException
		// and another type throws ClassCastException.
		if(((Integer)args[0]).intValue()==normalType){
			return new NormalNumberPickDialogPage(context);
		}else return null;
	}
}
