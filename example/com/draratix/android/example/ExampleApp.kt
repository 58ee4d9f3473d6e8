/*
 * Shows an app using the SDK and runs it end to end under Robolectric. ExampleActivity starts the
 * SDK, loads the ad service's script and an offer into the SDK's JavaScript engine, and listens on
 * the 'rewarded' placement. It then requests a fullscreen ad from a main-thread coroutine.
 * ExampleRun idles the main looper so that request runs, opens the offer viewer from the intent it
 * started, and presses back as the user would.
 */
package com.draratix.android.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.draratix.android.sdk.DraraTix
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.webview.WebViewContainer
import com.draratix.android.sdk.webview.WebViewFactory
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What an app writes: it starts the SDK, hands the ad service's script to the SDK's engine, shows
 * an ad for a placement whose listener prints its callbacks, and hosts a web view of its own.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialize also stores the component in SdkHolder, so every later step here uses this
        // one engine and controller.
        val sdk = DraraTix.initialize(this, "example-distributor", "example-user")
        println("1. SDK started for user example-user")

        // The ad service's script; here its stand-in, handed an offer for the placement.
        sdk.jsEngine.evaluateScript(File("stubs/ad-service.js").readText())
        // Evaluated after the service script, so AdService already exists; the offer's ad url is
        // built from the SDK's base url.
        sdk.jsEngine.evaluateScript(
            "AdService.offers.rewarded = {kind: 'web', uiComponents: {title: 'Example ad'}, " +
                "ad: {viewingId: 'viewing-1', type: 'web', url: '${DraraTixProperties.baseUrl}/ad'}}"
        )
        println("2. Ad service script loaded with an offer for placement 'rewarded'")

        val placement = sdk.presentationDelegator.findPlacement("rewarded")
        placement.listener = object : RewardedPlacementListener {
            override fun onAdStarted(placement: Placement) = println("   callback: onAdStarted(${placement.placementName})")
            override fun onAdClosed(placement: Placement, finished: Boolean) =
                println("   callback: onAdClosed(${placement.placementName}, finished = $finished)")
            override fun onAdDisplayError(placement: Placement, error: DraraTixErrors) =
                println("   callback: onAdDisplayError(${placement.placementName}, $error)")
            override fun onAdRewarded(placement: Placement, rewardText: String, rewardFrequency: Int) =
                println("   callback: onAdRewarded(${placement.placementName}, $rewardText, $rewardFrequency)")
        }

        val container = WebViewContainer(this, null, 0, null, WebViewFactory.createWebView(this))
        container.bindPresenter("rewarded", "example-app", null)
        setContentView(container)
        container.loadData("${DraraTixProperties.baseUrl}/", "<p>Hello from the app</p>", "text/html", "utf-8")
        println("3. WebViewContainer bound to presenter ${container.presenter.getBaseViewModelIdentifier()}")

        // MainScope dispatches to the main looper, so this block runs only once the looper is
        // idled, and step 4 prints after onCreate has returned.
        MainScope().launch {
            sdk.presentationController.showFullscreenAd(placement)
            println("4. Ad requested for placement 'rewarded'")
        }
    }
}

/**
 * Runs the example app under Robolectric, the Android host here, and plays the user's part.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records the intent that the ad request started instead of opening a screen,
        // so the test builds the viewer from it itself.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val viewer = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("5. Offer viewer opened: '${viewer.title}'")
        @Suppress("DEPRECATION")
        viewer.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // isFinishing turns true only once the dismiss coroutine has called finish.
        println("6. User closed the ad; offer viewer finishing: ${viewer.isFinishing}")
    }
}
