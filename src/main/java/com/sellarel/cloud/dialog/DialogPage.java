/*
 * Base for dialog pages; prepareData() runs inside this constructor, before any subclass
 * constructor body or field initializer.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

public abstract class DialogPage implements DialogPageView {
    protected Context mContext;



    public DialogPage(Context context) {
        this.mContext = context;
        prepareData();
    }



    public  abstract  void  prepareData();




}
