package com.draratix.android.sdk.webview;

import android.webkit.WebResourceResponse;

import java.util.List;

/**
 * interface to intercept and hijack certain interactions with a [WebView]
 */
public interface WebViewListener {

    /**
     * Processes HTTP requests made by web view
     */
    WebResourceResponse interceptRequest(String url, String userAgent, boolean isMainFrame);

    /**
     * Receive a notification that loading a URL has failed.
     */
    void onReceivedError(String url, String errorCode, String description);

    /**
     * Configure the custom webViewClient appropriately.
     *
     * @param enableCache should use the cache
     * @param enableJs should enable JavaScript for the embedded web
     * view
     * @param webViewScrollMode the scroll mode that the embedded web view should use
     * @param baseUrl the base URL of the embedded web view
     * @param userAgent the user agent of the web view
     * @param clientVersion version to be appended to User-Agent string
     * @param sharedSchemes list of supported shared URL schemes
     */
    void configure(
            boolean enableCache,
            boolean enableJs,
            int webViewScrollMode,
            String baseUrl,
            String userAgent,
            String clientVersion,
            List<String> sharedSchemes);

    /**
     * Takes no arguments and returns nothing, so whatever it resets lives in the implementation.
     */
    void clear();

    /**
     * Determines if we should override a URL scheme to something else
     */
    boolean shouldOverrideUrl(String baseUrl, boolean isRedirect);

    /**
     * Receive a notification that the page has finished loading and where the url is
     */
    void onUrlLoaded(String currentUrl);


    /**
     * Receive a notification from the [WebViewClient] that an error has occurred.
     *
     * @param description the detailed output of the error
     */
    void reportError(String description);
}
