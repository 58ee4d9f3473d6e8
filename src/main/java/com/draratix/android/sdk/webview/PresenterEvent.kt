/*
 * Commands from the JavaScript view model to a web view, each tagged with the view model
 * identifier it is meant for. PresenterEventParser builds them from posted JSON and
 * PresenterEventFlow carries them to collectors; as data classes, two events with equal fields are
 * equal.
 */
package com.draratix.android.sdk.webview

/**
 * What the view model in JavaScript asks the web view of [baseViewModelIdentifier] to do.
 */
sealed class PresenterEvent {
    /**
     * Every case carries this because one flow carries the commands for all view models.
     */
    abstract val baseViewModelIdentifier: String

    /**
     * The scripts keep the order in which the JSON array lists them.
     */
    data class EvaluateScripts(override val baseViewModelIdentifier: String, val scripts: List<String>) : PresenterEvent()

    data class LoadData(
        override val baseViewModelIdentifier: String,
        val data: String,
        val mimeType: String,
        val encoding: String,
        val baseUrl: String
    ) : PresenterEvent()

    /**
     * referrer is null when the JSON has none or an empty string, because the parser maps both to
     * null.
     */
    data class LoadUrl(override val baseViewModelIdentifier: String, val url: String, val referrer: String?) : PresenterEvent()

    data class GoBack(override val baseViewModelIdentifier: String) : PresenterEvent()

    data class GoForward(override val baseViewModelIdentifier: String) : PresenterEvent()

    data class PermissionResult(
        override val baseViewModelIdentifier: String,
        val requestId: Int,
        val granted: Boolean
    ) : PresenterEvent()

    data class AttachJsInterfaces(override val baseViewModelIdentifier: String) : PresenterEvent()

    data class RemoveJsInterfaces(override val baseViewModelIdentifier: String) : PresenterEvent()

    data class PauseWebView(override val baseViewModelIdentifier: String) : PresenterEvent()

    data class ResumeWebView(override val baseViewModelIdentifier: String) : PresenterEvent()

    /**
     * path is taken from the JSON exactly as given.
     */
    data class ImageCapture(override val baseViewModelIdentifier: String, val path: String) : PresenterEvent()

    /**
     * The web view's settings, as [WebViewContract.applySettings] takes them.
     */
    data class ApplySettings(
        override val baseViewModelIdentifier: String,
        val scrollable: Boolean,
        val overscroll: Boolean,
        val zoom: Boolean,
        val inlineMedia: Boolean,
        val javaScriptEnabled: Boolean,
        val domStorageEnabled: Boolean,
        val loadWithOverviewMode: Boolean,
        val useWideViewPort: Boolean,
        val displayZoomControls: Boolean,
        val builtInZoomControls: Boolean,
        val supportMultipleWindows: Boolean,
        val backgroundColor: String,
        val userAgent: String?,
        val mediaPlaybackRequiresUserGesture: Boolean
    ) : PresenterEvent()
}
