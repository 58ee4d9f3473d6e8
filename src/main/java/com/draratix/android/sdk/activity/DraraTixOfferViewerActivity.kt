/*
 * Hosts one ad. onCreate binds a web view to the placement, loads the ad url and marks the ad as
 * presenting. A coroutine then starts progress tracking and handles viewing results until their
 * channel closes. A success records completion and loads the trampoline, while an error reports
 * and dismisses. Back or an error dismiss through end, which reports the close reason and whether
 * the ad completed.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import com.draratix.android.sdk.ad.model.UiComponents
import com.draratix.android.sdk.analytics.AdCloseReason
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.analytics.AdProgressTracking
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.viewing.ViewingResult
import com.draratix.android.sdk.webview.WebViewContainer
import com.draratix.android.sdk.webview.WebViewFactory
import kotlinx.coroutines.launch

/**
 * Shows an ad in a web view bound to its placement, until the user or the viewing result ends it.
 */
class DraraTixOfferViewerActivity : DraraTixActivity() {
    private var offerViewer: OfferViewer? = null
    private var adProgressTracking: AdProgressTracking? = null
    private var webViewContainer: WebViewContainer? = null
    private var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a model the screen closes before anything is bound or tracked.
        val offerViewer = ActivityHolder.offerViewer ?: return finish()
        this.offerViewer = offerViewer
        // uiComponents arrives here as raw JSON; a missing title or unparsable JSON gives an empty
        // title.
        title = UiComponents.parser.parse(offerViewer.uiComponents).title
        val container = WebViewContainer(this, null, 0, null, WebViewFactory.createWebView(this))
        container.setContainingActivity(this)
        container.bindPresenter(offerViewer.placementName, offerViewer.adViewer.viewingId, null)
        setContentView(container)
        container.loadUrl(offerViewer.adUnit.url, null)
        webViewContainer = container
        offerViewer.adStateTracker.trackAdState(AdState.Presenting)
        val adProgressTracking = offerViewer.adViewer.createProgressTracking(offerViewer.adUnit.type)
        this.adProgressTracking = adProgressTracking
        // Results are handled only after tracking has started, so a COMPLETED or ERROR update
        // always follows the start.
        scope.launch {
            adProgressTracking.startAdProgressTracking(offerViewer.adViewer.viewingId)
            // Suspends until a result arrives; the loop ends when the channel is closed or the
            // screen's scope is cancelled.
            for (result in offerViewer.viewingResults) {
                onViewingResult(result)
            }
        }
    }

    /**
     * A trampoline is loaded and completes the ad; an error ends it.
     */
    private suspend fun onViewingResult(result: ViewingResult) {
        when (result) {
            is ViewingResult.ViewingSuccess -> {
                // Set before anything else, so a later dismissal reports the ad as completed.
                completed = true
                adProgressTracking?.updateAdProgressState(AdProgressState.COMPLETED)
                webViewContainer?.loadUrl(result.trampoline.url, null)
            }
            is ViewingResult.ViewingError -> {
                adProgressTracking?.updateAdProgressState(AdProgressState.ERROR)
                dismiss(AdCloseReason.ERROR)
            }
        }
    }

    @Deprecated("Back closes the ad.")
    override fun onBackPressed() = dismiss(AdCloseReason.USER)

    /**
     * completed is read when this coroutine runs. Back after a ViewingSuccess gives USER and
     * adDismissed(true); back before one gives adDismissed(false).
     */
    private fun dismiss(reason: AdCloseReason) = end {
        adProgressTracking?.updateAdClosedAction(reason)
        offerViewer?.presentationListener?.adDismissed(completed)
    }

    override fun onDestroy() {
        // Releases the web view however the screen ended.
        webViewContainer?.release()
        super.onDestroy()
    }
}
