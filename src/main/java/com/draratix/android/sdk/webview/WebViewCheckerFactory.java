/*
 * Hands out a new WebViewAvailabilityChecker on each call.
 */
package com.draratix.android.sdk.webview;

public final class WebViewCheckerFactory {
    public static final WebViewAvailabilityChecker createChecker() {
        return new WebViewAvailabilityChecker();
    }
}
