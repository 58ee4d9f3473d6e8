/*
 * Relays WebViewClient callbacks to the presenter as strings and flags: request URLs become
 * strings, errors become a description, a code and a URL as text, and each history update becomes
 * a snapshot of the back-forward list.
 */
package com.draratix.android.sdk.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands the web view's page callbacks to [presenter].
 */
class PresenterWebViewClient(private val presenter: WebViewPresenter) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = presenter.onPageStarted(url)

    override fun onPageFinished(view: WebView, url: String) = presenter.onPageFinished(url)

    /**
     * The integer error code becomes its decimal string.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
        presenter.onReceivedError(error.description.toString(), error.errorCode.toString(), request.url.toString())

    /**
     * isForMainFrame tells the presenter whether the top page or a frame is navigating; a true
     * return stops WebView from loading the URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
        presenter.shouldOverrideUrl(request.url.toString(), request.isForMainFrame)

    /**
     * A null result lets WebView fetch the resource itself.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        presenter.shouldInterceptRequest(request.url.toString(), request.url.scheme, request.isForMainFrame)

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        // copyBackForwardList returns a snapshot, so the index, current item and item list read
        // below stay consistent with one another.
        val history = view.copyBackForwardList()
        // currentItem is null when the history is empty, which makes the url, host and title
        // passed below null.
        val current = history.currentItem
        // The host comes from Uri.parse and is null for a URL without one; the list holds every
        // entry's URL, oldest first.
        presenter.onHistoryChanged(
            view.canGoBack(),
            view.canGoForward(),
            history.currentIndex,
            current?.url,
            current?.url?.let { Uri.parse(it).host },
            current?.title,
            List(history.size) { history.getItemAtIndex(it).url }
        )
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        presenter.onRenderProcessGone()
        // Returning true reports the lost renderer as handled, so WebView does not end the app's
        // process.
        return true
    }
}
