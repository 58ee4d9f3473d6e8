/*
 * Builds a plain platform WebView for a context, callable statically from Java.
 */
package com.draratix.android.sdk.webview

import android.content.Context
import android.webkit.WebView

object WebViewFactory {
    @JvmStatic
    fun createWebView(context: Context) = WebView(context)
}
