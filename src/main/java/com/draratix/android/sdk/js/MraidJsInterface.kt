/*
 * Passes each MRAID bridge message string unchanged to the presenter's onBridgeEvent, with no
 * parsing or checks.
 */
package com.draratix.android.sdk.js

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.WebViewPresenter

/**
 * The MRAID bridge's events, as `mraidJSInterface.postMessage`.
 */
class MraidJsInterface(private val presenter: WebViewPresenter) {
    /**
     * Without this annotation, page script could not call postMessage.
     */
    @JavascriptInterface
    fun postMessage(event: String) = presenter.onBridgeEvent(event)
}
