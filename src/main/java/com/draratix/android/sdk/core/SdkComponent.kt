package com.draratix.android.sdk.core

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.presentation.PresentationDelegator

/**
 * The started SDK.
 */
class SdkComponent(
    @JvmField val container: ApplicationModule,
    val jsEngine: JsEngine,
    val eventController: EventController,
    val clientErrorController: ClientErrorController,
    val presentationController: PresentationController,
    val presentationDelegator: PresentationDelegator
)
