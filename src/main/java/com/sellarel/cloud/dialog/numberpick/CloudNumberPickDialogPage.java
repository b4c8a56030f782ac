package com.sellarel.cloud.dialog.numberpick;

import android.content.Context;

import com.sellarel.cloud.dialog.DialogPage;

/**
 * A page that picks a number in a range, with a text beside the picker.
 */
public abstract class CloudNumberPickDialogPage extends DialogPage {

    public CloudNumberPickDialogPage(Context context) {
        super(context);
    }

    public abstract void setPickerRange(int from, int to, int initValue);

    public abstract void setRightText(String text);

    /**
     * The number picked.
     */
    public abstract Object getValue();

    /**
     * Sets a page up.
     */
    public static class Configurer {

        private final CloudNumberPickDialogPage page;

        public Configurer(CloudNumberPickDialogPage page) {
            this.page = page;
        }

        public Configurer setRange(int from, int to, int initValue) {
            page.setPickerRange(from, to, initValue);
            return this;
        }

        public Configurer setRightText(String text) {
            page.setRightText(text);
            return this;
        }

        public CloudNumberPickDialogPage build() {
            return page;
        }
    }
}
