/*
 * Connects a WebView host to an event publisher. Commands arriving as PresenterEvent objects are
 * dispatched to the view contract. WebView callbacks such as navigation, errors, history,
 * permissions, file choosing and dialogs are forwarded as named events, mostly on coroutines
 * launched in the given scope. At construction the presenter registers itself as a listener, then
 * fetches a configuration string in the background, parses it into events and replays them on the
 * main thread. Pending permission requests and one file chooser callback are kept here until their
 * result events arrive.
 */
package com.draratix.android.sdk.webview

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.events.EventCollector
import com.draratix.android.sdk.events.EventListener
import com.draratix.android.sdk.lifecycle.ViewLifecycleListener
import com.draratix.android.sdk.presentation.EventFactory
import com.draratix.android.sdk.presentation.EventPublisher
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.UrlFilter
import com.draratix.android.sdk.utility.UrlResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Most interface members are delegated to the constructor collaborators. The explicit overrides
 * below call those same objects, and every launch uses the supplied scope.
 */
internal class DraraTixWebViewPresenter(
    private var viewListener: WebViewContract?,
    val placementName: String,
    baseViewModelIdentifier: String,
    webviewFlow: Flow<PresenterEvent>,
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope,
    private val eventPublisher: EventPublisher,
    private val urlFilter: UrlFilter,
    private val lifecycleHandler: ViewLifecycleListener,
    private val filteredCollector: EventCollector<PresenterEvent>
) : EventCollector<PresenterEvent> by filteredCollector,
    EventListener<PresenterEvent>,
    ViewLifecycleListener by lifecycleHandler,
    EventPublisher by eventPublisher,
    WebViewPresenter,
    UrlFilter by urlFilter,
    CoroutineScope by scope {

    /**
     * Starts as the constructor identifier and is replaced in onWebViewRebound. It is used only
     * for logging and for parsing the configuration events.
     */
    private var baseAdIdentifier = baseViewModelIdentifier

    init {
        // The listener key comes from the publisher's identifier, not directly from the
        // constructor parameter.
        filteredCollector.addListener(eventListener = this, baseViewModelIdentifier = getBaseViewModelIdentifier())
        // Fetch the web view configuration and apply it on the main thread
        launch {
            // The cast means a non-String reply throws inside this coroutine, so no configuration
            // events are applied.
            val configuration = eventPublisher.sendEventSuspend("getWebViewConfigurationString", null) as String
            val webViewConfigEvents = PresenterEventParser.parse(baseAdIdentifier, configuration)
            // onEvent calls WebView methods through viewListener, and WebView must be driven from
            // the UI thread.
            withContext(Dispatchers.Main) {
                onEvent(webViewConfigEvents)
            }
        }
    }

    /**
     * Holds at most one pending chooser callback. handleFileChooser sets it and an ImageCapture
     * event consumes it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Taken and incremented before the event is sent, so each request gets its own id.
     */
    private var permissionIdCounter = 0

    /**
     * Pending requests keyed by the id sent in the permissionRequest event. A result for an
     * unknown id finds nothing, and no permission is changed.
     */
    private val permissionRequests: MutableMap<Int, PermissionRequest> = mutableMapOf()

    /**
     * Clearing viewListener turns every later view command in onEvent into a no-op. The awaitReady
     * coroutine is launched without being awaited, so cleanup returns before it completes.
     */
    override fun cleanup() {
        filteredCollector.flush()
        launch {
            eventPublisher.awaitReady()
        }
        viewListener = null
    }

    override fun onEvent(event: PresenterEvent) {
        // Every view-facing branch goes through the nullable viewListener, so events that arrive
        // after cleanup are silently dropped.
        when (event) {
            is PresenterEvent.EvaluateScripts -> event.scripts.forEach { viewListener?.evaluateScript(it) }
            is PresenterEvent.LoadData -> {
                viewListener?.loadData(
                    event.baseUrl,
                    event.data,
                    event.mimeType,
                    event.encoding
                )
                // Sent asynchronously once loadData has been issued; it does not wait for the
                // content to finish loading.
                launch { eventPublisher.sendEventSuspend("onLoadData") }
            }
            is PresenterEvent.LoadUrl -> viewListener?.loadUrl(event.url, event.referrer)
            is PresenterEvent.GoBack -> viewListener?.goBack()
            is PresenterEvent.GoForward -> viewListener?.goForward()
            is PresenterEvent.PermissionResult -> {
                // Removing the entry before answering means a request is handled once. A repeated
                // result with the same id finds null and does nothing.
                val permissionRequest = permissionRequests.remove(event.requestId)
                // Both Exception and Error are caught and logged so a failed grant or deny does
                // not propagate out of onEvent.
                try {
                    if (event.granted) {
                        // Grant all (and only) the previously requested permissions
                        permissionRequest?.grant(permissionRequest.resources)
                    } else {
                        permissionRequest?.deny()
                    }
                } catch (e: Exception) {
                    DraraTixLog.e("Exception while adjusting permissions: ${e.localizedMessage}")
                } catch (error: Error) {
                    DraraTixLog.e("Error while adjusting permissions: ${error.localizedMessage}")
                }
            }
            is PresenterEvent.AttachJsInterfaces -> viewListener?.attachJsInterfaces()
            is PresenterEvent.RemoveJsInterfaces -> viewListener?.removeJsInterfaces()

            is PresenterEvent.PauseWebView -> viewListener?.pauseWebView()
            is PresenterEvent.ResumeWebView -> viewListener?.resumeWebView()

            is PresenterEvent.ImageCapture -> {
                // A blank path delivers null, which tells the WebView the chooser produced no
                // file.
                if (event.path.isBlank()) {
                    DraraTixLog.d("Image capture returned with empty path.")
                    filePathCallback?.onReceiveValue(null)
                } else {
                    filePathCallback?.onReceiveValue(arrayOf(Uri.parse(event.path)))
                }
                // Cleared after delivery so a callback is invoked at most once. A later
                // ImageCapture with nothing pending does nothing.
                filePathCallback = null
            }
            is PresenterEvent.ApplySettings -> {
                viewListener?.applySettings(
                    event.scrollable,
                    event.overscroll,
                    event.zoom,
                    event.inlineMedia,
                    event.javaScriptEnabled,
                    event.domStorageEnabled,
                    event.loadWithOverviewMode,
                    event.useWideViewPort,
                    event.displayZoomControls,
                    event.builtInZoomControls,
                    event.supportMultipleWindows,
                    event.backgroundColor,
                    event.userAgent,
                    event.mediaPlaybackRequiresUserGesture
                )
            }
        }
    }

    /**
     * The popup URL is not opened in a new window; it is handed to the URL filter as an ordinary
     * load.
     */
    override fun onCreateWindow(url: String) {
        DraraTixLog.d("onCreateWindow $url")
        urlFilter.onLoadUrl(url)
    }

    override fun getBaseViewModelIdentifier(): String {
        return eventPublisher.getBaseViewModelIdentifier()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onWebViewRebound(baseAdIdentifier: String) {
        // Example: field "a", new id "b" logs "a to b". The script then carries "b" as next and
        // the publisher's identifier as previous, not the old field value.
        DraraTixLog.d("DraraTixWebVIew rebound from ${this.baseAdIdentifier} to $baseAdIdentifier")
        this.baseAdIdentifier = baseAdIdentifier
        jsEngine.evaluateScript(
            EventFactory.rebound(
                placementName = placementName,
                nextBaseAdIdentifier = baseAdIdentifier,
                previousBaseAdIdentifier = eventPublisher.getBaseViewModelIdentifier()
            )
        )
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        DraraTixLog.d("onDownloadStart $url with type $mimetype")
        // Only an External result acts, loading the returned URL in the view with no referrer.
        // Every other result ignores the download.
        when (val result = urlFilter.getUrlResult(url, mimetype)) {
            is UrlResult.External -> viewListener?.loadUrl(result.url, null)
            else -> Unit
        }
    }

    override fun onJavaScriptAlert(
        showCancel: Boolean,
        url: String,
        message: String,
        jsResult: JsResult
    ): Boolean {
        // The synchronous reply decides the outcome. True shows a dialog that resolves jsResult
        // itself. False answers at once: cancel for dialogs with a cancel option, confirm
        // otherwise. Returning true tells the WebView the dialog was handled in either case.
        if (sendEvent("javaScriptAlertAttempt", mapOf("url" to url, "message" to message, "showCancel" to showCancel)) as Boolean) {
            viewListener?.showJsDialog(showCancel, message, jsResult)
        } else {
            if (showCancel) {
                jsResult.cancel()
            } else {
                jsResult.confirm()
            }
        }
        return true
    }

    override fun onJSMessage(methodName: String, body: String?) {
        DraraTixLog.d("onJSMessage($methodName, $body")
        // Every message is forwarded asynchronously. Only "pageReady" also notifies the view, and
        // it does so synchronously, possibly before the event has been sent.
        launch {
            eventPublisher.sendEventSuspend(
                eventName = "onJSMessage",
                data = mapOf("name" to methodName, "body" to body)
            )
        }
        when (methodName) {
            "pageReady" -> viewListener?.onLoadFinished()
        }
    }

    override fun onRenderProcessGone() {
        DraraTixLog.e("onRenderProcessGone - The webview has reported a crash")
        launch {
            eventPublisher.sendEventSuspend(eventName = "onWebViewCrash")
        }
        // The views are removed immediately, while the crash event is still being sent in the
        // background.
        viewListener?.removeWebViews()
    }

    override fun shouldOverrideUrl(url: String, isNavigation: Boolean): Boolean {
        // Handled, External and Blocked all return true, so the WebView skips its own load. Only
        // Proceed returns false and lets navigation continue.
        return when (val result = urlFilter.getUrlResultForNavigation(url, isNavigation)) {
            is UrlResult.Handled -> true
            is UrlResult.External -> {
                viewListener?.loadUrl(result.url, null)
                true
            }
            is UrlResult.Blocked -> true
            is UrlResult.Proceed -> false
        }
    }

    override fun onSizeChanged(width: Float, height: Float) {
        // Fire-and-forget: the size is reported without waiting for any reply.
        launch {
            eventPublisher.sendEventSuspend(
                eventName = "webViewSizeChange",
                data = mapOf("height" to height, "width" to width)
            )
        }
    }

    /**
     * The request is stored under the counter value taken for it. That value is also the id sent
     * with the event and the id later matched in PermissionResult.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        launch {
            // The id is taken when the coroutine runs, not when the callback arrives. Two requests
            // get ids 0 and 1 in the order their coroutines execute.
            val permissionId = permissionIdCounter++
            permissionRequests[permissionId] = request
            eventPublisher.sendEventSuspend(
                "permissionRequest",
                mapOf("permissions" to request.resources, "permissionId" to permissionId)
            )
        }
    }

    /**
     * Forwards explicitly to the same collector the class delegates to.
     */
    override fun addListener(eventListener: EventListener<PresenterEvent>, baseViewModelIdentifier: String) {
        filteredCollector.addListener(eventListener, baseViewModelIdentifier)
    }

    override fun onLoadUrl(url: String) {
        urlFilter.onLoadUrl(url)
    }

    /**
     * Fire-and-forget: the description, code and URL are sent as one event.
     */
    override fun onReceivedError(description: String, errorCode: String, url: String) {
        launch {
            eventPublisher.sendEventSuspend(
                eventName = "onReceivedError",
                data = mapOf("errorMessage" to description, "errorCode" to errorCode, "url" to url)
            )
        }
    }

    override fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: List<String>
    ) {
        // The history list is converted to an array before it goes into the event data.
        launch {
            eventPublisher.sendEventSuspend(
                eventName = "onHistoryChanged",
                data = mapOf(
                    "canNavigateBack" to canNavigateBack,
                    "canNavigateForward" to canNavigateForward,
                    "currentIndex" to currentIndex,
                    "currentUrl" to currentUrl,
                    "currentHost" to currentHost,
                    "currentTitle" to currentTitle,
                    "history" to history.toTypedArray()
                )
            )
        }
    }

    override fun handleFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        DraraTixLog.d("onShowFileChooser")
        // A previous pending callback is answered with null before it is replaced, so an earlier
        // chooser is not left waiting forever.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        // The synchronous Boolean reply is returned as the chooser result. The new callback stays
        // stored either way.
        return sendEvent("openFileChooser", mapOf("acceptTypes" to fileChooserParams.acceptTypes)) as Boolean
    }

    override fun onBridgeEvent(event: String) {
        lifecycleHandler.onBridgeEvent(event)
    }

    override fun shouldInterceptRequest(
        url: String,
        scheme: String?,
        isMainFrame: Boolean
    ): WebResourceResponse? {
        // The notification is launched asynchronously, and the method returns null
        // unconditionally, so the WebView loads every request itself.
        launch {
            eventPublisher.sendEvent("shouldInterceptRequest", mapOf("url" to url, "isMainFrame" to isMainFrame, "scheme" to scheme))
        }
        return null
    }

    override fun onPageStarted(url: String) {
        // Fire-and-forget notification that a page load has started.
        launch {
            eventPublisher.sendEventSuspend("onPageStarted", mapOf("url" to url))
        }
    }

    override fun onPageFinished(url: String) {
        // Fire-and-forget notification that a page load has finished.
        launch {
            eventPublisher.sendEventSuspend("onPageFinished", mapOf("url" to url))
        }
    }
}
