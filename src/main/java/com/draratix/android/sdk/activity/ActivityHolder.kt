/*
 * Slots that each SDK screen reads its model from in onCreate; a screen whose slot is null
 * finishes at once.
 */
package com.draratix.android.sdk.activity

/**
 * What each screen shows; set before the screen starts and released when the ad is dismissed.
 */
object ActivityHolder {
    var offerViewer: OfferViewer? = null
    var requiredInfo: RequiredInfo? = null
    var noOffers: NoOffers? = null
}
