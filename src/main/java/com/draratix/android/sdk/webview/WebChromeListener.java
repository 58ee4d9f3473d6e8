package com.draratix.android.sdk.webview;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Interface used to communicate between webChromeClient and presenters.
 */
public interface WebChromeListener {

    /**
     * Handles a permissions request.
     *
    * @param request permission request to occur
     */
    void handlePermissionRequest(PermissionRequest request);

    /**
     * Handles a js alert()
     *
     * @param showCancel true if there should be a cancellation option, false otherwise
     * @param message    the alert message to be shown to the user
     * @param url        the url from which the message is coming from
     * @param jsResult   the result to hand back to the webview
     */
    boolean handleJsDialog(boolean showCancel, String message, String url, JsResult jsResult);

    /*
     * Called by WebChromeClient to handle <input type="file">
     */
    boolean handleFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Called by WebChromeClient for the purpose of forwarding console messages to the container
     *
     * @param message A console message
     */
    void log(String message);
}
