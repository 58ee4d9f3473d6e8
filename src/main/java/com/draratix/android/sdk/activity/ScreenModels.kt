/*
 * Holders of what each SDK screen needs, built by ApplicationModule's create calls and read by the
 * screens from ActivityHolder.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.ad.model.AdUnit
import com.draratix.android.sdk.ad.model.RequiredInformation
import com.draratix.android.sdk.ad.model.UiComponents
import com.draratix.android.sdk.analytics.AdViewer
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.presentation.PresentationListener
import com.draratix.android.sdk.utility.InputValidator
import com.draratix.android.sdk.viewing.ViewingResult
import kotlinx.coroutines.channels.Channel

/**
 * The ad that [DraraTixOfferViewerActivity] shows; the trampoline results arrive on [viewingResults].
 */
class OfferViewer(
    val adUnit: AdUnit,
    val presentationListener: PresentationListener,
    val uiComponents: String,
    val placementName: String,
    val viewingResults: Channel<ViewingResult>,
    val adViewer: AdViewer,
    val adStateTracker: AdStateTracker
)

/**
 * Read by the no-offers screen, which shows the title and reports the dismissal to the listener.
 */
class NoOffers(val presentationListener: PresentationListener, val uiComponents: UiComponents)

/**
 * The order of requiredInformation sets the order of the inputs, and inputValidator checks each
 * value on submit.
 */
class RequiredInfo(
    val presentationListener: PresentationListener,
    val inputValidator: InputValidator,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInformation>
)
