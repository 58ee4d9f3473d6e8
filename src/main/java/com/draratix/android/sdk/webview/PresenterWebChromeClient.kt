/*
 * Relays WebChromeClient callbacks to the presenter, which decides what to do with permissions,
 * JavaScript dialogs and file choosing; each override passes its arguments on without acting
 * itself.
 */
package com.draratix.android.sdk.webview

import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands the web view's permission, dialog, file chooser and window requests to [presenter].
 */
class PresenterWebChromeClient(private val presenter: WebViewPresenter) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) = presenter.onPermissionRequest(request)

    /**
     * Alert and confirm share one presenter method, told apart by the first flag: false for alert,
     * true for confirm.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult) =
        presenter.onJavaScriptAlert(false, url, message, result)

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult) =
        presenter.onJavaScriptAlert(true, url, message, result)

    /**
     * The presenter's Boolean answer goes straight back to WebView as the file chooser result.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ) = presenter.handleFileChooser(webView, filePathCallback, fileChooserParams)

    /**
     * The page's new window is not opened here; its URL goes to the presenter.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // The URL comes from the hit test on the touched element; when it has none, the presenter
        // is not told.
        view.hitTestResult?.extra?.let { presenter.onCreateWindow(it) }
        // Returning false tells WebView that no window was created, so resultMsg is never sent.
        return false
    }
}
