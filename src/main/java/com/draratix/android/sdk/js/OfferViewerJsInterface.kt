/*
 * Passes each page message, a method name and an optional body, unchanged to the presenter's
 * onJSMessage; the annotation exposes postMessage to script.
 */
package com.draratix.android.sdk.js

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.WebViewPresenter

/**
 * The page's messages to the offer viewer, as `AndroidOfferViewerJavascriptInterface.postMessage`.
 */
class OfferViewerJsInterface(private val presenter: WebViewPresenter) {
    @JavascriptInterface
    fun postMessage(methodName: String, body: String?) = presenter.onJSMessage(methodName, body)
}
