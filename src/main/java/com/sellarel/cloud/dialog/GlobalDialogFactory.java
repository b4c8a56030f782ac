/*
 * Registered as registry type 24, it builds a normal global page for type 1, a confirm page for
 * type 2, and returns null for anything else.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

import com.sellarel.cloud.dialog.global.CloudGlobalDialogPage;
import com.sellarel.cloud.dialog.global.ConfirmGlobalDialogPage;
import com.sellarel.cloud.dialog.global.NormalGlobalDialogPage;

public class GlobalDialogFactory implements DialogFactory2{

	public static int normalType = 1;
	public static int confirmType = 2;

	protected GlobalDialogFactory() {

	}

	@Override
	public CloudGlobalDialogPage createPage(Context context, Object... args) {

		Integer type = (Integer) args[0];

		// The Integer is unboxed for this comparison, so a null first argument throws
		// NullPointerException.
		if (type == normalType) {
			return new NormalGlobalDialogPage(context);
		}else if(type==confirmType){
			return new ConfirmGlobalDialogPage(context);
		}else return null;

	}
}
