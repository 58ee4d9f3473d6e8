/*
 * Bridges the JavaScript engine and the Android presentation layer for full-screen ads. Outbound
 * calls such as showFullscreenAd or adDismissed build a JavaScript statement and pass it to
 * jsEngine.evaluate. The @RetainMethodSignature methods are reached through the listener
 * registered at construction, and each launches a coroutine that looks up a placement and notifies
 * its listener, or starts an activity. Activities get their models through ActivityHolder fields
 * that are set just before startActivity and cleared on dismissal or cancellation. A Channel
 * created for each offer viewer carries trampoline results from script back to that viewer.
 */
package com.draratix.android.sdk.presentation

import android.content.Context
import android.content.Intent

import com.draratix.android.sdk.activity.ActivityHolder
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.ad.model.AdUnit
import com.draratix.android.sdk.ad.model.RequiredInformation
import com.draratix.android.sdk.ad.model.Trampoline
import com.draratix.android.sdk.ad.model.UiComponents
import com.draratix.android.sdk.analytics.AdViewerFactory
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.platform.PlatformData
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Outcome
import com.draratix.android.sdk.viewing.ViewingResult
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

import java.util.ArrayList

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import org.json.JSONArray
import org.json.JSONException

import kotlin.coroutines.CoroutineContext

/**
 * PresentationController implementation that acts as the glue relaying JavaScript messages to the presentation layer.
 * It registers itself with the JsEngine as the client side presentation listener.
 */
internal class DefaultPresentationController(
    private val applicationModule: ApplicationModule,
    private val userId: String,
    private val clientErrorController: ClientErrorController,
    private val context: Context,
    private val jsEngine: JsEngine,
    private val presentationDelegator: PresentationDelegator,
    private val platformData: PlatformData,
    private val powerSaveModeListener: PowerSaveModeListener,
    private val threadAssert: ThreadAssert,
    scope: CoroutineScope,
    private val adStateTracker: AdStateTracker
) : PresentationController,
    AdStateTracker by adStateTracker,
    PresentationListener,
    CoroutineScope {
    /**
     * Adds a coroutine name to the injected scope; coroutineContext below reads from this combined
     * scope, so every launch in this class runs in the injected scope's context under that name.
     */
    private val coroutineScope: CoroutineScope = scope + CoroutineName("DefaultPresentationController")
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    /**
     * Stays null until startOfferViewer parses an ad successfully, so trampoline callbacks that
     * arrive before then send nothing because of the safe call.
     */
    private var channel: Channel<ViewingResult>? = null

    /**
     * Reads adStateTracker directly, and the getter carries the same annotation as the callbacks
     * below.
     */
    @get:RetainMethodSignature
    override val presentationStatus: String
        get() = adStateTracker.presentationStatus

    init {
        // Registration happens in the constructor, so the annotated callbacks can be reached under
        // this name as soon as the instance exists.
        jsEngine.registerListener(this, "HYPRPresentationListener")
    }

    override suspend fun showFullscreenAd(placement: Placement) {
        val placementName = placement.placementName

        // The placement name goes inside single quotes; for example, a placement named rewarded
        // produces HYPRPresentationController.showFullscreenAd('rewarded');
        jsEngine.evaluate("HYPRPresentationController.showFullscreenAd('$placementName');")
    }

    override suspend fun notifyAdRewarded() {
        jsEngine.evaluate("HYPRPresentationController.adRewarded();")
    }

    override suspend fun adDismissed(isComplete: Boolean) {
        // All three holder fields are cleared before the Closed state is recorded and script is
        // told, so a later activity cannot pick up models from the ad that just ended.
        ActivityHolder.offerViewer = null
        ActivityHolder.requiredInfo = null
        ActivityHolder.noOffers = null
        trackAdState(AdState.Closed)
        jsEngine.evaluate("HYPRPresentationController.adDismissed($isComplete);")
    }

    override suspend fun requiredInfoPresentationCompleted(params: String) {
        // params is inserted unquoted, so it must already be a valid JavaScript expression such as
        // a JSON object literal.
        jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams($params);")
    }

    override suspend fun requiredInfoPresentationCancelled() {
        jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
    }

    @RetainMethodSignature
    fun adCanceled(placementName: String) {
        // Unlike adDismissed, this tells the placement listener the ad closed with false, then
        // clears the holders and records Closed without evaluating any script.
        launch {
            val placement = presentationDelegator.findPlacement(placementName)
            placement.listener?.onAdClosed(placement, false)

            ActivityHolder.offerViewer = null
            ActivityHolder.requiredInfo = null
            ActivityHolder.noOffers = null
            trackAdState(AdState.Closed)
        }
    }

    @RetainMethodSignature
    fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            // The same message is used for the debug log and for the client error report sent
            // below.
            val message = "adDisplayError with error: $errorMsg"
            DraraTixLog.d(message)

            val placement = presentationDelegator.findPlacement(placementName)
            placement.listener?.onAdDisplayError(placement, DraraTixErrors.DISPLAY_ERROR)
            clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorAdDisplay, message, 2)
        }
    }

    @RetainMethodSignature
    fun adFinished(placementName: String) {
        launch {
            // Reports completion with true to the listener only; unlike adCanceled, it leaves
            // ActivityHolder and the ad state untouched.
            val placement = presentationDelegator.findPlacement(placementName)
            placement.listener?.onAdClosed(placement, true)
        }
    }

    @RetainMethodSignature
    fun adRewarded(placementName: String, rewardText: String, rewardFrequency: Int) {
        launch {
            // Only a listener implementing RewardedPlacementListener receives the reward text and
            // frequency; any other listener, or none, makes this a no-op.
            val placement = presentationDelegator.findPlacement(placementName)

            // Reward the user if required.
            (placement.listener as? RewardedPlacementListener)
                ?.onAdRewarded(placement, rewardText, rewardFrequency)
        }
    }

    @RetainMethodSignature
    fun adStarted(placementName: String) {
        launch {
            val placement = presentationDelegator.findPlacement(placementName)
            // A placement without a listener drops the start notice silently.
            placement.listener?.onAdStarted(placement)
        }
    }

    @RetainMethodSignature
    fun onTrampolineError(error: String) {
        launch {
            // Channel() has no buffer, so send suspends until the offer viewer receives; with a
            // null channel nothing is sent.
            channel?.send(ViewingResult.ViewingError(error))
        }
    }

    @RetainMethodSignature
    fun onTrampolineReceived(
        trampoline: String,
        completionUrl: String,
        sdkConfig: String,
        impressions: String
    ) {
        launch {
            // Only the trampoline string is parsed here, while completionUrl, sdkConfig and
            // impressions are forwarded unchanged.
            channel?.send(
                ViewingResult.ViewingSuccess(
                    Trampoline.parser.parse(trampoline),
                    completionUrl,
                    sdkConfig,
                    impressions
                )
            )
        }
    }

    @RetainMethodSignature
    fun showMraidOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        initTime: Long,
        params: String
    ) {
        launch {
            // The MRAID, web and webtraffic paths pass uiComponentsString as the fifth argument of
            // startOfferViewer, whereas the VAST path passes omCustomData in that slot.
            startOfferViewer(adJSONString, placementName, initTime, params, uiComponentsString)
        }
    }

    @RetainMethodSignature
    fun showNoAd(uiComponentsString: String) {
        launch {
            val intent = Intent(context, DraraTixNoOffersActivity::class.java)
            // Context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
            // an activity from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // The holder is filled before the activity starts so the activity can find its model
            // when it is created.
            ActivityHolder.noOffers = applicationModule.createNoOffers(
                this@DefaultPresentationController,
                UiComponents.parser.parse(uiComponentsString)
            )
            
            startActivityWithBrandSafety(context, intent)
        }
    }

    @RetainMethodSignature
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val intent = Intent(context, DraraTixRequiredInformationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Parse every entry of the JSON array, stopping at the first invalid one.
            val requiredInfoParsed: Outcome<List<RequiredInformation>> = run parse@{
                // An empty string gives error code 0, so the ad is cancelled rather than shown
                // with an empty form.
                if (requiredInfoString.isEmpty()) {
                    return@parse Outcome.Error("No required info to parse.", 0, null)
                }
                try {
                    val jsonArray = JSONArray(requiredInfoString)
                    val requiredInformation = ArrayList<RequiredInformation>()
                    // Each element is turned back into a string and parsed on its own; with three
                    // entries where the second fails, its error is returned and the first entry is
                    // discarded.
                    for (index in 0 until jsonArray.length()) {
                        val parsed = RequiredInformation.parser.parse(jsonArray.get(index).toString())
                        if (parsed is Outcome.Success) {
                            requiredInformation.add(parsed.value)
                        } else if (parsed is Outcome.Error) {
                            return@parse Outcome.Error(parsed.message, parsed.errorCode, parsed.exception)
                        }
                    }
                    Outcome.Success(requiredInformation)
                } catch (e: JSONException) {
                    // Malformed JSON, including a string that is not an array, ends here with
                    // error code 1.
                    Outcome.Error("Exception parsing required information.", 1, e)
                }
            }

            if (requiredInfoParsed is Outcome.Success) {
                // The form is built from the parsed list, the module's image loader and input
                // validator, platform data and the parsed UI components.
                ActivityHolder.requiredInfo = applicationModule.createRequiredInfo(
                    this@DefaultPresentationController,
                    applicationModule.imageLoader(),
                    platformData,
                    applicationModule.inputValidator(),
                    UiComponents.parser.parse(uiComponentsString),
                    requiredInfoParsed.value
                )
                startActivityWithBrandSafety(context, intent)
            } else if (requiredInfoParsed is Outcome.Error) {
                // Any parse failure runs the same script call as
                // requiredInfoPresentationCancelled, and the activity is never started.
                DraraTixLog.e("Cancelling ad because Required Information is Invalid. ${requiredInfoParsed.message}")
                jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
            }
        }
    }

    @RetainMethodSignature
    fun showVastOffer(
        adJSONString: String,
        placementName: String,
        initTime: Long,
        params: String,
        omCustomData: String
    ) {
        launch {
            // omCustomData fills the parameter named uiComponentsString.
            startOfferViewer(adJSONString, placementName, initTime, params, omCustomData)
        }
    }

    @RetainMethodSignature
    fun showWebOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        initTime: Long,
        params: String
    ) {
        launch {
            startOfferViewer(adJSONString, placementName, initTime, params, uiComponentsString)
        }
    }

    @RetainMethodSignature
    fun showWebtrafficOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        initTime: Long,
        params: String
    ) {
        launch {
            startOfferViewer(adJSONString, placementName, initTime, params, uiComponentsString)
        }
    }

    private fun startOfferViewer(
        adJSONString: String,
        placementName: String,
        initTime: Long,
        params: String,
        uiComponentsString: String
    ) {
        // When parsing fails, no channel, holder or activity is created.
        when (val result = AdUnit.parser.parse(adJSONString, true, clientErrorController)) {
            is Outcome.Success -> {
                val intent = Intent(context, DraraTixOfferViewerActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    
                // A new channel replaces any earlier one, so trampoline callbacks reach only the
                // most recent offer viewer.
                channel = Channel()
    
                // The viewer gets the channel just created and an AdViewerFactory built with the
                // parsed ad's viewingId, and this instance is passed as two of its arguments.
                ActivityHolder.offerViewer = applicationModule.createOfferViewer(
                    applicationModule,
                    result.value,
                    this@DefaultPresentationController,
                    uiComponentsString,
                    placementName,
                    params,
                    channel!!,
                    AdViewerFactory.create(jsEngine, applicationModule.sdkConfig(), userId, result.value.viewingId()),
                    this@DefaultPresentationController
                )
    
                startActivityWithBrandSafety(context, intent)
            }
            is Outcome.Error -> {
                // presentationError receives this instance and runs in a new coroutine on this
                // scope.
                launch {
                    presentationError(this@DefaultPresentationController)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivityWithBrandSafety(context: Context, intent: Intent?) {
            // The log line runs before the null check, so it is written even when no intent is
            // given.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns without calling detectAdClick or starting anything.
            if (intent == null) {
                return
            }
            // BrandSafetyUtils.detectAdClick receives the intent and the package prefix before the
            // activity is started.
            BrandSafetyUtils.detectAdClick(intent, "com.draratix")
            context.startActivity(intent)
        }
    }
}
