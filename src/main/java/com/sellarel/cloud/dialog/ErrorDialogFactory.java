/*
 * Registered as registry type 19, it turns args[0] into an error page kind.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

import com.sellarel.cloud.dialog.error.CloudErrorDialogPage;
import com.sellarel.cloud.dialog.error.NormalErrorDialogPage;

public class ErrorDialogFactory implements DialogFactory2 {

    protected ErrorDialogFactory() {

    }

    @Override
    public CloudErrorDialogPage createPage(Context context, Object... args) {

        // A missing, null or non-Integer first argument throws here, before the switch.
        int type = ((Integer) args[0]).intValue();

        // Types 0 and 1 both give a NormalErrorDialogPage; every other value returns null.
        switch (type) {
            case 0:
                return new NormalErrorDialogPage(context);
            case 1:
                return new NormalErrorDialogPage(context);
        }

        return null;
    }

}
