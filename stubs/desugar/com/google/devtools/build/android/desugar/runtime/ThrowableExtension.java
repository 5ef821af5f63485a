/*
 * Stand-in for the desugar runtime that Android's build tools add to an app; no registry serves it.
 * It holds only the member the project calls, and prints the stack trace the plain JVM way.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
