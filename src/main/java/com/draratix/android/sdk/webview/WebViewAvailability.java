/*
 * Lets callers ask whether a web view is usable in a context.
 */
package com.draratix.android.sdk.webview;

import android.content.Context;

public interface WebViewAvailability {
    boolean isAvailable(Context context);
}
