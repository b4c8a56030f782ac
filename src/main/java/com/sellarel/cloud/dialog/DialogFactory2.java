/*
 * Contract for factories that build a DialogPage chosen by the varargs.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

public interface DialogFactory2<T extends DialogPage> {

	public T createPage(Context context, Object... args);

}
