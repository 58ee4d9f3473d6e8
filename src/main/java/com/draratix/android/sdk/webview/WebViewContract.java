/*
 * Declares what a presenter can ask of its web view host: run scripts, load content, show
 * JavaScript dialogs, apply settings, add or remove JavaScript interfaces, move through history,
 * and pause, resume or remove the web views.
 */
package com.draratix.android.sdk.webview;

import android.webkit.JsResult;

/**
 * The view that a [WebViewPresenter] drives.
 */
public interface WebViewContract extends WebNavigator {

    void evaluateScript(String script);

    /**
     * Loads [data] with [url] as the base for its relative links.
     */
    void loadData(String url, String data, String mimeType, String encoding);

    /**
     * The jsResult must end up confirmed or cancelled, because the page waiting on the dialog
     * stays blocked until it is.
     */
    void showJsDialog(boolean showCancel, String message, JsResult jsResult);

    void applySettings(boolean scrollable, boolean overscroll, boolean zoom, boolean inlineMedia, boolean javaScriptEnabled, boolean domStorageEnabled, boolean loadWithOverviewMode, boolean useWideViewPort, boolean displayZoomControls, boolean builtInZoomControls, boolean supportMultipleWindows, String backgroundColor, String userAgent, boolean mediaPlaybackRequiresUserGesture);

    void attachJsInterfaces();

    void removeJsInterfaces();

    void goBack();

    void goForward();

    /**
     * Called when the page reports that it is ready.
     */
    void onLoadFinished();

    void pauseWebView();

    void resumeWebView();

    void removeWebViews();
}
