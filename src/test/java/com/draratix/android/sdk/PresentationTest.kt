/*
 * Drives fullscreen presentation end to end. Offers are planted in the ad service's script,
 * showFullscreenAd is invoked, and the activity the controller starts is built with Robolectric so
 * its views can be clicked. Results are checked through the script's call log, the placement
 * listener's recorded events and the web view shadow. Callbacks are checked in both directions,
 * along with each ad kind, the no offers and required information screens, parse failures and
 * trampoline results.
 */
package com.draratix.android.sdk

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.draratix.android.sdk.activity.ActivityHolder
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.presentation.PresentationListener
import com.draratix.android.sdk.webview.WebViewContainer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresentationTest {
    private val test = TestSdk()
    private val controller = test.sdk.presentationController
    private val placement = test.sdk.presentationDelegator.findPlacement("p")
    /**
     * Collects listener callbacks as short strings in arrival order, so tests can compare the
     * whole sequence at once.
     */
    private val heard = mutableListOf<String>()

    init {
        placement.listener = object : RewardedPlacementListener {
            override fun onAdStarted(placement: Placement) { heard.add("started") }
            override fun onAdClosed(placement: Placement, finished: Boolean) { heard.add("closed $finished") }
            override fun onAdDisplayError(placement: Placement, error: DraraTixErrors) { heard.add("error $error") }
            override fun onAdRewarded(placement: Placement, rewardText: String, rewardFrequency: Int) {
                heard.add("rewarded $rewardText $rewardFrequency")
            }
        }
    }

    @After
    fun stop() = test.stop()

    /**
     * Sets the placement's offer in the script; extra is spliced into the offer object after ad,
     * so it must start with a comma.
     */
    private fun offer(kind: String, extra: String = "") = test.js(
        "AdService.offers.p = {kind: '$kind', uiComponents: {title: 'Title'}, " +
            "ad: {viewingId: 'v-1', type: '$kind', url: '${test.baseUrl}/ad'}$extra}"
    )

    /**
     * Shows the placement and idles the main looper until an activity start is recorded. It then
     * checks that the start targets type, and builds that activity from the same intent through
     * setup.
     */
    private fun <T : Activity> open(type: Class<T>): T {
        runBlocking { controller.showFullscreenAd(placement) }
        var intent: Intent? = null
        test.idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Returns the root layout the activity set as its content; tests index its children by
     * position, so the screens' layout order matters.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

    @Test
    fun presentationCallsReachJavaScript() = runBlocking {
        // The cast relies on the controller also being the PresentationListener. Every call must
        // be logged in order, and adDismissed(true) leaves the status Closed.
        val listener = controller as PresentationListener
        controller.showFullscreenAd(placement)
        controller.notifyAdRewarded()
        listener.requiredInfoPresentationCompleted("{\"age\":\"42\"}")
        listener.requiredInfoPresentationCancelled()
        listener.adDismissed(true)
        assertEquals("Closed", controller.presentationStatus)
        assertEquals(
            "showFullscreenAd[\"p\"]\nadRewarded[]\nrequiredInfoPresentationCompletedWithParams[{\"age\":\"42\"}]\n" +
                "requiredInfoPresentationCancelled[]\nadDismissed[true]",
            test.calls()
        )
    }

    @Test
    fun placementCallbacksFromJavaScriptReachTheListener() {
        // Sets the threshold this test needs so that the display error is also posted as a client
        // error, which the last assertion checks.
        test.sdk.clientErrorController.minSeverity = 2
        test.js(
            "var l = HYPRPresentationListener; l.adStarted('p'); l.adRewarded('p', 'coins', 2); l.adFinished('p');" +
                "l.adCanceled('p'); l.adDisplayError('p', 'boom')"
        )
        test.idleUntil { heard.size == 5 }
        // adFinished and adCanceled both close the ad, with finished true and false; the error
        // string maps to DISPLAY_ERROR.
        assertEquals(listOf("started", "rewarded coins 2", "closed true", "closed false", "error DISPLAY_ERROR"), heard)
        assertTrue(test.awaitRequest().contains("\"errorMessage\":\"adDisplayError with error: boom\""))
    }

    @Test
    fun offerViewerShowsEachKindOfAdAndDismisses() {
        // Every kind loads the ad URL, but only web is dismissed here. By then started has been
        // heard once per kind, followed by a single close.
        for (kind in listOf("mraid", "vast", "webtraffic", "web")) {
            offer(kind)
            val viewer = open(DraraTixOfferViewerActivity::class.java)
            val container = content(viewer) as WebViewContainer
            assertEquals("${test.baseUrl}/ad", shadowOf(container.webView).lastLoadedUrl)
            if (kind == "web") {
                assertEquals("Title", viewer.title)
                test.awaitCall("startAdProgressTracking[{\"viewingID\":\"v-1\",\"distributorID\":\"dist-1\",\"userID\":\"user-1\",\"offerType\":\"web\"}]")
                // Back press dismisses the ad as not completed and logs the USER close "0". It
                // also finishes the activity and clears ActivityHolder.offerViewer.
                viewer.onBackPressed()
                test.awaitCall("adDismissed[false]")
                assertTrue(test.calls().contains("updateAdClosedAction[\"0\",\"v-1\"]"))
                assertTrue(viewer.isFinishing)
                assertNull(ActivityHolder.offerViewer)
                assertEquals(listOf("started", "started", "started", "started", "closed false"), heard)
            }
        }
    }

    @Test
    fun adThatDoesNotParseEndsThePresentation() {
        // Without viewingId the ad fails to parse, so the presentation is dismissed and no
        // activity is started.
        test.js("AdService.offers.p = {kind: 'web', ad: {url: 'missing ids'}}")
        runBlocking { controller.showFullscreenAd(placement) }
        test.awaitCall("adDismissed[false]")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun noOffersScreenClosesNotCompleted() {
        test.js("AdService.offers.p = {kind: 'noAd', uiComponents: {title: 'Nothing today'}}")
        val screen = open(DraraTixNoOffersActivity::class.java)
        // Child 0 holds the title text and child 1 is the close control.
        assertEquals("Nothing today", (content(screen).getChildAt(0) as TextView).text)
        content(screen).getChildAt(1).performClick()
        test.awaitCall("adDismissed[false]")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun requiredInformationIsValidatedAndAnswered() {
        // Only age carries a pattern, digits only, so the first submit with "x" is refused and the
        // screen stays open.
        offer("requiredInfo", ", requiredInfo: [{name: 'age', title: 'Age', pattern: '[0-9]+'}, {name: 'zip'}]")
        val screen = open(DraraTixRequiredInformationActivity::class.java)
        val layout = content(screen)
        // Fields follow the requiredInfo order: child 1 is age and child 2 is zip, with submit at
        // 3 and cancel at 4.
        val age = layout.getChildAt(1) as EditText
        assertEquals("Age", age.hint)
        age.setText("x")
        (layout.getChildAt(2) as EditText).setText("123")
        val ok = layout.getChildAt(3) as Button
        ok.performClick()
        // One main looper pass lets the refused submit settle before the screen is checked to
        // still be open.
        test.idleUntil { true }
        assertFalse(screen.isFinishing)
        age.setText("42")
        ok.performClick()
        test.awaitCall("requiredInfoPresentationCompletedWithParams[{\"age\":\"42\",\"zip\":\"123\"}]")
        assertTrue(screen.isFinishing)

        val again = open(DraraTixRequiredInformationActivity::class.java)
        content(again).getChildAt(4).performClick()
        test.awaitCall("requiredInfoPresentationCancelled[]")
    }

    @Test
    fun requiredInformationThatDoesNotParseCancelsWithoutAScreen() {
        // Empty text, malformed JSON and an array holding a non-object entry each cancel straight
        // away. The log is reset first so that each await sees a fresh call.
        for (entries in listOf("", "[", "[\"not an entry\"]")) {
            test.js("AdService.calls = []; HYPRPresentationListener.showRequiredInfo('$entries', '{}')")
            test.awaitCall("requiredInfoPresentationCancelled[]")
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun trampolineResultsReachTheOpenOfferViewer() {
        offer("web")
        val viewer = open(DraraTixOfferViewerActivity::class.java)
        val webView = (content(viewer) as WebViewContainer).webView
        // A trampoline result carrying a URL loads that URL in the open viewer's web view. A
        // trampoline error then dismisses the ad as completed and logs the COMPLETED and ERROR
        // states, then a close coded "1".
        test.js("HYPRPresentationListener.onTrampolineReceived('{\"url\": \"${test.baseUrl}/landing\"}', 'c', '{}', '[]')")
        test.idleUntil { shadowOf(webView).lastLoadedUrl == "${test.baseUrl}/landing" }
        test.js("HYPRPresentationListener.onTrampolineError('gone')")
        test.awaitCall("adDismissed[true]")
        assertTrue(test.calls().contains("updateAdProgressState[\"COMPLETED\",\"v-1\"]\nupdateAdProgressState[\"ERROR\",\"v-1\"]\nupdateAdClosedAction[\"1\",\"v-1\"]"))
        assertTrue(viewer.isFinishing)
    }
}
