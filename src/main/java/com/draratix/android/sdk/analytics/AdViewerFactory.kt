/*
 * Turns the SDK config and ids into an AdViewer, which creates one progress tracking per offer
 * type. Every tracking it creates gets the same JS_NAME and this viewer's distributor and user
 * ids.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.core.SdkConfig
import com.draratix.android.sdk.core.js.JsEngine

object AdViewerFactory {
    /**
     * Only the distributor id is taken from the config.
     */
    fun create(jsEngine: JsEngine, sdkConfig: SdkConfig, userId: String, viewingId: String) =
        AdViewer(jsEngine, sdkConfig.distributorId, userId, viewingId)
}

/**
 * What an offer viewer reports its progress to: one viewing's ids and the engine they go to.
 */
class AdViewer(
    private val jsEngine: JsEngine,
    private val distributorId: String,
    private val userId: String,
    val viewingId: String
) {
    /**
     * The progress tracking of this viewing, for an offer of [offerType].
     */
    fun createProgressTracking(offerType: String): AdProgressTracking =
        DefaultAdProgressTracking(jsEngine, distributorId, userId, offerType, JS_NAME)

    companion object {
        const val JS_NAME = "DraraTixAdProgressTracking"
    }
}
