package com.draratix.android.sdk.webview;

/**
 * Interface that defines the behavior necessary for a Web browser, or similar technology, to load URLs.
 */
public interface WebNavigator {
    /**
     * Loads a URL.
     *
     * @param url       the URL to be loaded by the WebNavigator
     * @param userAgent the user agent to be used for the request
     */
    void loadUrl(String url, String userAgent);

    /**
     * Defaults for extension methods of [WebNavigator].
     */
    public final static class DefaultImpls {
        /**
         * Loads a URL with the default [userAgent] of [null].
         *
         * @param url the URL to be loaded by the WebNavigator
         */
        public static void loadUrl(WebNavigator webNavigator, String url, String userAgent, int mask, Object o) {
            // The mask and o arguments are ignored. A caller that leaves the user agent out passes
            // null, which the navigator receives as the default.
            webNavigator.loadUrl(url, userAgent);

        }
    }
}
