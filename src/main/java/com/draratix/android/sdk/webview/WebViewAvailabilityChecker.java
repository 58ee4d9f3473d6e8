/*
 * Treats a WebView as available when WebViewCompat reports a current WebView package for the given
 * context.
 */
package com.draratix.android.sdk.webview;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import androidx.webkit.WebViewCompat;

public final class WebViewAvailabilityChecker implements WebViewAvailability {
    @Override
    public boolean isAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return WebViewCompat.getCurrentWebViewPackage(context) != null;
    }
}
