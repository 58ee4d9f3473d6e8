/*
 * Shows the no-offers title with an OK button; OK and back both report the ad as dismissed, not
 * completed, and close the screen.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.draratix.android.R

/**
 * Tells the user that there is no ad to show.
 */
class DraraTixNoOffersActivity : DraraTixActivity() {
    private var noOffers: NoOffers? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a model in ActivityHolder the screen closes at once and reports nothing.
        val noOffers = ActivityHolder.noOffers ?: return finish()
        this.noOffers = noOffers
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(this).apply { text = noOffers.uiComponents.title })
        layout.addView(Button(this).apply {
            setText(R.string.draratix_ok)
            setOnClickListener { close() }
        })
        setContentView(layout)
    }

    @Deprecated("Back ends the screen as the button does.")
    override fun onBackPressed() = close()

    /**
     * adDismissed always gets false; a null model or listener skips the call, but the screen still
     * finishes.
     */
    private fun close() = end { noOffers?.presentationListener?.adDismissed(false) }
}
