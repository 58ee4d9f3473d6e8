/*
 * Gathers the hooks that a web view's clients, chrome and container call. These cover page,
 * history, error, size and crash events, navigation and request decisions, JavaScript dialogs,
 * permissions and file choosing. Downloads and view lifecycle events arrive through the parent
 * interfaces.
 */
package com.draratix.android.sdk.webview

import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.draratix.android.sdk.lifecycle.ViewLifecycleListener

/**
 * Receives what happens in a [WebViewContract]'s web view and tells the view model in JavaScript.
 */
interface WebViewPresenter : DownloadListener, ViewLifecycleListener {
    fun cleanup()

    fun getBaseViewModelIdentifier(): String

    fun onWebViewRebound(baseAdIdentifier: String)

    fun onCreateWindow(url: String)

    fun onJavaScriptAlert(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean

    fun onJSMessage(methodName: String, body: String?)

    fun onRenderProcessGone()

    /**
     * True keeps the web view from loading url itself; the tests show that both external and
     * blocked answers return true, and no answer returns false.
     */
    fun shouldOverrideUrl(url: String, isNavigation: Boolean): Boolean

    fun onSizeChanged(width: Float, height: Float)

    fun onPermissionRequest(request: PermissionRequest)

    fun onReceivedError(description: String, errorCode: String, url: String)

    fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: List<String>
    )

    fun handleFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean

    /**
     * A null response lets the web view fetch the request normally, as with
     * WebViewClient.shouldInterceptRequest.
     */
    fun shouldInterceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse?

    fun onPageStarted(url: String)

    fun onPageFinished(url: String)
}
