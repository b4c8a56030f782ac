package com.sellarel.framework.util;

import android.os.Bundle;

/**
 * What bundles handed between screens hold.
 */
public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    public static boolean hasKey(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }

    /**
     * The bundle exists and holds something.
     */
    public static boolean isBundleValid(Bundle bundle) {
        return bundle != null && !bundle.isEmpty();
    }
}
