/*
 * Holds the SDK-wide parts that every presentation shares and builds the models the SDK's screens
 * read when they start. DefaultApplicationModule keeps one image loader and one input validator
 * for its whole life. Each create call returns a new model that wraps only the arguments its
 * screen uses. The offer viewer's ui components stay raw JSON, which the viewer parses, while the
 * other screens get them already parsed.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.activity.NoOffers
import com.draratix.android.sdk.activity.OfferViewer
import com.draratix.android.sdk.activity.RequiredInfo
import com.draratix.android.sdk.ad.model.AdUnit
import com.draratix.android.sdk.ad.model.RequiredInformation
import com.draratix.android.sdk.ad.model.UiComponents
import com.draratix.android.sdk.analytics.AdViewer
import com.draratix.android.sdk.image.ImageLoader
import com.draratix.android.sdk.platform.PlatformData
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.presentation.PresentationListener
import com.draratix.android.sdk.presentation.PresenterFactory
import com.draratix.android.sdk.utility.InputValidator
import com.draratix.android.sdk.viewing.ViewingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * The SDK's shared parts, and what its screens are handed when they start.
 */
interface ApplicationModule {
    /**
     * Builds the presenters that web view containers bind to.
     */
    val presenterFactory: PresenterFactory

    /**
     * The scope that presentation work is launched in; initialize passes the one it made.
     */
    val coroutineScope: CoroutineScope

    /**
     * The viewer reads the returned model's viewingResults until the channel is closed or the
     * screen's scope is cancelled.
     */
    fun createOfferViewer(
        applicationModule: ApplicationModule,
        adUnit: AdUnit,
        presentationListener: PresentationListener,
        uiComponents: String,
        placementName: String,
        params: String,
        viewingResults: Channel<ViewingResult>,
        adViewer: AdViewer,
        adStateTracker: AdStateTracker
    ): OfferViewer

    fun createNoOffers(presentationListener: PresentationListener, uiComponents: UiComponents): NoOffers

    /**
     * The order of requiredInformation becomes the order of the inputs on screen.
     */
    fun createRequiredInfo(
        presentationListener: PresentationListener,
        imageLoader: ImageLoader,
        platformData: PlatformData,
        inputValidator: InputValidator,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformation>
    ): RequiredInfo

    fun imageLoader(): ImageLoader

    fun inputValidator(): InputValidator

    fun sdkConfig(): SdkConfig
}

class DefaultApplicationModule(
    override val presenterFactory: PresenterFactory,
    override val coroutineScope: CoroutineScope,
    private val sdkConfig: SdkConfig
) : ApplicationModule {
    /**
     * Created with the module; imageLoader() and inputValidator() always return these same
     * objects.
     */
    private val imageLoader = ImageLoader()
    private val inputValidator = InputValidator()

    override fun createOfferViewer(
        applicationModule: ApplicationModule,
        adUnit: AdUnit,
        presentationListener: PresentationListener,
        uiComponents: String,
        placementName: String,
        params: String,
        viewingResults: Channel<ViewingResult>,
        adViewer: AdViewer,
        adStateTracker: AdStateTracker
    ) = OfferViewer(adUnit, presentationListener, uiComponents, placementName, viewingResults, adViewer, adStateTracker)

    override fun createNoOffers(presentationListener: PresentationListener, uiComponents: UiComponents) =
        NoOffers(presentationListener, uiComponents)

    override fun createRequiredInfo(
        presentationListener: PresentationListener,
        imageLoader: ImageLoader,
        platformData: PlatformData,
        inputValidator: InputValidator,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformation>
    ) = RequiredInfo(presentationListener, inputValidator, uiComponents, requiredInformation)

    override fun imageLoader() = imageLoader

    override fun inputValidator() = inputValidator

    override fun sdkConfig() = sdkConfig
}
