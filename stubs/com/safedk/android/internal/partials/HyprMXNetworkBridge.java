// Stand-in for the ad-monitoring service's network bridge: hands each load to the WebView itself.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

public final class HyprMXNetworkBridge {
    public static void webviewLoadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void webviewLoadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
