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
            // The userAgent, mask and o arguments are ignored. The navigator always receives null
            // as the user agent.
            webNavigator.loadUrl(url, null);

        }
    }
}
