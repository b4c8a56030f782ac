/*
 * A dialog page for errors, whose subclasses decide how the tip and the drawable are shown. Its
 * Builder wraps an existing page and forwards each setter straight to it, so the values reach the
 * page at once and build returns that same page.
 */
package com.sellarel.cloud.dialog.error;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sellarel.cloud.dialog.DialogPage;

/**
 * A page that tells of an error: a tip and an image beside it.
 */
public abstract class CloudErrorDialogPage extends DialogPage {

    public CloudErrorDialogPage(Context context) {
        super(context);
    }

    public abstract void setTip(String tip);

    public abstract void setLeftDrawable(Drawable drawable);

    /**
     * Fills a page.
     */
    public static class Builder {

        private final CloudErrorDialogPage page;

        /**
         * The builder creates no page, so the caller must pass a concrete subclass.
         */
        public Builder(CloudErrorDialogPage page) {
            this.page = page;
        }

        public Builder setTip(String tip) {
            page.setTip(tip);
            return this;
        }

        /**
         * The drawable is handed on unchanged, and where it appears is up to the subclass.
         */
        public Builder setLeftDrawable(Drawable drawable) {
            page.setLeftDrawable(drawable);
            return this;
        }

        public CloudErrorDialogPage build() {
            return page;
        }
    }
}
