/*
 * Exercises a WebViewContainer bound to a presenter, with Robolectric's web view shadow on one
 * side and the ad service's script on the other. Events that the container or its clients see are
 * checked as publishEvent calls tagged with this view model's id. Messages posted to the view
 * model through DraraTixWebViewModels.post are checked as effects on the web view.
 */
package com.draratix.android.sdk

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.draratix.android.sdk.js.OfferViewerJsInterface
import com.draratix.android.sdk.webview.WebNavigator
import com.draratix.android.sdk.webview.WebViewCheckerFactory
import com.draratix.android.sdk.webview.WebViewContainer
import com.draratix.android.sdk.webview.WebViewFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * The configuration must be in the script before bindPresenter runs, so it is set while
     * building test, ahead of container.
     */
    private val test = TestSdk().apply {
        js(
            "AdService.webViewConfiguration = {type: 'ApplySettings', scrollable: true, overscroll: false, zoom: true, " +
                "inlineMedia: true, javaScriptEnabled: true, domStorageEnabled: true, loadWithOverviewMode: false, " +
                "useWideViewPort: true, displayZoomControls: false, builtInZoomControls: true, supportMultipleWindows: false, " +
                "backgroundColor: 'FF0000', userAgent: 'UA-config', mediaPlaybackRequiresUserGesture: false}"
        )
    }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Order matters: the activity is set so dialogs can show, and bindPresenter creates the view
     * model. setContentView then attaches the container, which publishes onAttachedToWindow.
     */
    private val container = WebViewContainer(activity, null, 0, null, WebViewFactory.createWebView(activity)).apply {
        setContainingActivity(activity)
        bindPresenter("p", "parent", null)
        activity.setContentView(this)
    }
    private val webView = container.webView
    private val web = shadowOf(webView)
    /**
     * The view model identifier that tags every published event and every addressed message.
     */
    private val id = container.presenter.getBaseViewModelIdentifier()
    private val results = mutableListOf<String>()
    /**
     * Builds a JsResult with a no-op receiver; the shadow records whether it was cancelled, and
     * result holds the confirmed value.
     */
    private fun jsResult() = JsResult { }

    /**
     * Gives "cancelled" or the boolean result, so a confirmed result reads "true".
     */
    private fun answered(result: JsResult) = if (shadowOf(result).wasCancelled()) "cancelled" else "${result.result}"

    @After
    fun stop() = test.stop()

    /**
     * Sends a message to this view model the way the script would; event is a JavaScript object
     * literal.
     */
    private fun post(event: String) = test.js("DraraTixWebViewModels.post('$id', $event)")

    /**
     * Matches a prefix of the logged call, so trailing fields can be left out.
     */
    private fun awaitPublished(eventAndData: String) = test.awaitCall("publishEvent[\"$id\",$eventAndData")

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun permission() = object : PermissionRequest() {
        override fun getOrigin() = Uri.parse("http://origin/")
        override fun getResources() = arrayOf("camera")
        override fun grant(resources: Array<String>) { results.add("granted ${resources.toList()}") }
        override fun deny() { results.add("denied") }
    }

    @Test
    fun containerLoadsThroughTheBoundPresenter() {
        // Binding logs createWebViewModel with the id, the name and the parent.
        assertTrue(test.calls().contains("createWebViewModel[\"$id\",\"p\",\"parent\"]"))
        container.loadUrl("${test.baseUrl}/a", "UA-1")
        assertEquals("${test.baseUrl}/a UA-1", "${web.lastLoadedUrl} ${webView.settings.userAgentString}")
        container.loadData("http://base/", "<p>hi</p>", "text/html", "utf-8")
        assertEquals("http://base/ <p>hi</p>", web.lastLoadDataWithBaseURL.let { "${it.baseUrl} ${it.data}" })
        var posted = 0
        container.postUrl("${test.baseUrl}/form", byteArrayOf(1)) { posted++ }
        // The page's pageReady message fires the postUrl callback and loading does not; pageReady
        // fires it only once and is also published as onJSMessage.
        val page = web.getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as OfferViewerJsInterface
        page.postMessage("loading", null)
        assertEquals(0, posted)
        page.postMessage("pageReady", null)
        page.postMessage("pageReady", null)
        assertEquals(1, posted)
        awaitPublished("\"onJSMessage\",{\"name\":\"pageReady\",\"body\":null}]")
        // Calls WebNavigator's default loadUrl directly, which still sets the user agent.
        WebNavigator.DefaultImpls.loadUrl(container, "${test.baseUrl}/b", "UA-2", 0, null)
        assertEquals("UA-2", webView.settings.userAgentString)
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingLeft, "7px").build()
        // A container built without a web view still reads its padding from the attributes.
        assertEquals(7, WebViewContainer(activity, attrs, 0, null, null, 24).paddingLeft)
    }

    @Test
    fun containerDialogsScrollingLifecycleSizeAndRelease() {
        awaitPublished("\"onLifecycleEvent\",{\"event\":\"onAttachedToWindow\"}]")
        val result = jsResult()
        // A confirm-style dialog gets OK and Cancel, and Cancel cancels the result, as does
        // backing out of the alert. With no containing activity, the result is cancelled at once
        // and no dialog appears.
        container.showJsDialog(true, "Sure?", result)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("OK Cancel", "${dialog.getButton(DialogInterface.BUTTON_POSITIVE).text} ${cancel.text}")
        cancel.performClick()
        test.idleUntil { answered(result) == "cancelled" }
        val alert = jsResult()
        container.showJsDialog(false, "Hi", alert)
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed()
        test.idleUntil { answered(alert) == "cancelled" }
        container.setContainingActivity(null)
        val unshown = jsResult()
        container.showJsDialog(true, "Hi", unshown)
        assertEquals("cancelled", answered(unshown))
        // With scrolling off, the touch listener swallows moves but lets downs through.
        container.setScrollingEnabled(false)
        assertTrue(web.onTouchListener.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0)))
        assertFalse(web.onTouchListener.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        // Laying the container out at 300 by 150 publishes the new size.
        container.layout(0, 0, 300, 150)
        awaitPublished("\"webViewSizeChange\",{\"height\":150,\"width\":300}]")
        // release destroys the web view and drops the presenter.
        container.release()
        assertTrue(web.wasDestroyCalled())
        assertNull(container.presenter)
    }

    @Test
    fun configurationAndPresenterEventsForThisViewModelReachTheView() {
        // Waits for the configuration's ApplySettings: FF0000 becomes red, overscroll false
        // becomes OVER_SCROLL_NEVER and builtInZoomControls takes effect.
        test.idleUntil { webView.settings.userAgentString == "UA-config" }
        web.pushEntryToHistory("http://1/")
        web.pushEntryToHistory("http://2/")
        assertEquals(Color.RED, web.backgroundColor)
        assertEquals(WebView.OVER_SCROLL_NEVER, webView.overScrollMode)
        assertTrue(webView.settings.builtInZoomControls)
        // Addressed to another id, this GoBack must be ignored, as the single goBack count later
        // shows.
        test.js("DraraTixWebViewModels.post('another', {type: 'GoBack'})")
        // Of the two scripts, the last one evaluated is b(). The test waits for the final
        // ResumeWebView message before checking the effects of the earlier ones.
        post("{type: 'EvaluateScripts', scripts: ['a()', 'b()']}")
        post("{type: 'LoadUrl', url: 'http://u/'}")
        post("{type: 'LoadData', data: '<b>', mimeType: 'text/html', encoding: 'utf-8', baseUrl: 'http://d/'}")
        for (type in listOf("GoBack", "GoForward", "PauseWebView", "RemoveJsInterfaces", "ResumeWebView")) post("{type: '$type'}")
        test.idleUntil { web.wasOnResumeCalled() }
        assertEquals("b() http://u/ http://d/", "${web.lastEvaluatedJavascript} ${web.lastLoadedUrl} ${web.lastLoadDataWithBaseURL.baseUrl}")
        assertEquals("1 1 true", "${web.goBackInvocations} ${web.goForwardInvocations} ${web.wasOnPauseCalled()}")
        // After RemoveJsInterfaces no mraidJSInterface is present; AttachJsInterfaces adds it and
        // onLoadData is published.
        assertNull(web.getJavascriptInterface("mraidJSInterface"))
        post("{type: 'AttachJsInterfaces'}")
        test.idleUntil { web.getJavascriptInterface("mraidJSInterface") != null }
        awaitPublished("\"onLoadData\",null]")
    }

    @Test
    fun permissionAndFileChooserRoundTrips() {
        val chrome = web.webChromeClient
        // Each request gets the next permissionId, starting from 0, and answers are matched by
        // requestId. The repeated answer for 0 has no effect, so exactly one deny and one camera
        // grant are recorded.
        chrome.onPermissionRequest(permission())
        awaitPublished("\"permissionRequest\",{\"permissions\":[\"camera\"],\"permissionId\":0}]")
        chrome.onPermissionRequest(permission())
        awaitPublished("\"permissionRequest\",{\"permissions\":[\"camera\"],\"permissionId\":1}]")
        post("{type: 'PermissionResult', requestId: 1, granted: false}")
        post("{type: 'PermissionResult', requestId: 0, granted: true}")
        post("{type: 'PermissionResult', requestId: 0, granted: true}")
        test.idleUntil { results.size == 2 }
        assertEquals(listOf("denied", "granted [camera]"), results)

        // With openFileChooser answered true, the chooser is taken over; an ImageCapture message
        // then hands its path to the callback as the chosen Uri.
        test.js("AdService.answers.openFileChooser = true")
        val chosen = mutableListOf<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = true
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        assertTrue(chrome.onShowFileChooser(webView, { chosen.add(it?.toList()) }, params))
        post("{type: 'ImageCapture', path: 'file:///picture.jpg'}")
        test.idleUntil { chosen.isNotEmpty() }
        assertEquals(listOf(listOf(Uri.parse("file:///picture.jpg"))), chosen)
    }

    @Test
    fun pageEventsArePublished() {
        // Client callbacks are called directly. The history change reports index 0 with host h,
        // and a crashed renderer leaves the container empty and publishes onWebViewCrash.
        val client = web.webViewClient
        client.onPageStarted(webView, "http://s/", null)
        client.onPageFinished(webView, "http://s/")
        client.onReceivedError(webView, request("http://e/"), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "down"
        })
        web.pushEntryToHistory("http://h/")
        client.doUpdateVisitedHistory(webView, "http://h/", false)
        client.onRenderProcessGone(webView, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        assertEquals(0, container.childCount)
        awaitPublished("\"onPageStarted\",{\"url\":\"http://s/\"}]")
        awaitPublished("\"onPageFinished\",{\"url\":\"http://s/\"}]")
        awaitPublished("\"onReceivedError\",{\"errorMessage\":\"down\",\"errorCode\":\"-2\",\"url\":\"http://e/\"}]")
        awaitPublished("\"onHistoryChanged\",{\"canNavigateBack\":false,\"canNavigateForward\":false,\"currentIndex\":0,\"currentUrl\":\"http://h/\",\"currentHost\":\"h\"")
        awaitPublished("\"onWebViewCrash\",null]")
    }

    @Test
    fun alertsUrlsDownloadsWindowsAndRebindingFollowTheViewModel() {
        val chrome = web.webChromeClient
        // With javaScriptAlertAttempt false, the alert is confirmed and the confirm cancelled,
        // with no dialog shown. With true, a dialog is shown.
        test.js("AdService.answers.javaScriptAlertAttempt = false")
        val alert = jsResult()
        val confirm = jsResult()
        chrome.onJsAlert(webView, "http://a/", "Hi", alert)
        chrome.onJsConfirm(webView, "http://a/", "Hi", confirm)
        assertEquals("true cancelled", "${answered(alert)} ${answered(confirm)}")
        test.js("AdService.answers.javaScriptAlertAttempt = true")
        chrome.onJsAlert(webView, "http://a/", "Shown", jsResult())
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())

        val client = web.webViewClient
        // An external answer loads its URL and overrides the navigation, and blocked also
        // overrides. With no answer, the web view loads the request itself.
        test.js("AdService.answers.urlNavigationAttempt = '{\"result\": \"external\", \"url\": \"http://ext/\"}'")
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://n/")))
        assertEquals("http://ext/", web.lastLoadedUrl)
        test.js("AdService.answers.urlNavigationAttempt = '{\"result\": \"blocked\"}'")
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://n/")))
        test.js("delete AdService.answers.urlNavigationAttempt")
        assertFalse(client.shouldOverrideUrlLoading(webView, request("http://n/")))

        test.js("AdService.answers.urlDownloadAttempt = '{\"result\": \"external\", \"url\": \"http://file/\"}'")
        // An external download answer loads the URL it gives in the web view.
        web.downloadListener.onDownloadStart("http://d/f.pdf", "UA", "", "application/pdf", 10)
        assertEquals("http://file/", web.lastLoadedUrl)

        // A new window request reads the anchor from the hit test, publishes it as onLoadUrl and
        // returns false, so no window is created.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://w/"))
        assertFalse(chrome.onCreateWindow(webView, false, true, null))
        assertTrue(test.calls().contains("\"onLoadUrl\",{\"url\":\"http://w/\"}]"))

        // Rebinding logs the bound name, the new identifier and the current view model id.
        container.forwardAdIdentifier("next")
        assertTrue(test.calls().contains("rebound[\"p\",\"next\",\"$id\"]"))
    }

    @Test
    fun webViewIsAvailableWhenTheDeviceReportsItsPackage() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(WebViewCheckerFactory.createChecker().isAvailable(context))
        ShadowWebView.setCurrentWebViewPackage(PackageInfo())
        assertTrue(WebViewCheckerFactory.createChecker().isAvailable(context))
    }
}
