/*
 * Stand-in for the Android build tools' desugar runtime (not served by any registry):
 * only the member that the app calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
