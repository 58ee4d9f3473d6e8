package com.draratix.android.sdk.utility

/**
 * Settings of the SDK, read when it starts.
 */
object DraraTixProperties {
    /**
     * The server that the SDK's requests go to.
     */
    var baseUrl = "http://localhost:8080"
}
