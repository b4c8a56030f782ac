/*
 * Exposes the View that a host shows as a page's content.
 */
package com.sellarel.cloud.dialog;

import android.view.View;

public interface DialogPageView {

   public  View   getView();

}
