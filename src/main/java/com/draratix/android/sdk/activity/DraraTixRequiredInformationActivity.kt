/*
 * Builds one text input per required entry, in list order, plus OK and cancel buttons. OK checks
 * each value with the model's validator. When every value passes, it answers them as one JSON
 * object keyed by entry name. Cancel and back report a cancellation, and both paths end the screen
 * through end.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.draratix.android.R
import org.json.JSONObject

/**
 * Asks the user for the required information, one input per entry.
 */
class DraraTixRequiredInformationActivity : DraraTixActivity() {
    private var requiredInfo: RequiredInfo? = null
    /**
     * Index i holds the input for requiredInformation[i], because both are filled in the same
     * loop.
     */
    private val inputs = mutableListOf<EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requiredInfo = ActivityHolder.requiredInfo ?: return finish()
        this.requiredInfo = requiredInfo
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(this).apply { text = requiredInfo.uiComponents.title })
        for (entry in requiredInfo.requiredInformation) {
            val input = EditText(this)
            input.hint = entry.title
            inputs.add(input)
            layout.addView(input)
        }
        layout.addView(Button(this).apply {
            setText(R.string.draratix_ok)
            setOnClickListener { submit() }
        })
        layout.addView(Button(this).apply {
            setText(R.string.draratix_cancel)
            setOnClickListener { cancel() }
        })
        setContentView(layout)
    }

    /**
     * Answers the values when each is valid; otherwise moves to the first invalid input.
     */
    private fun submit() {
        val requiredInfo = requiredInfo ?: return
        val answers = JSONObject()
        requiredInfo.requiredInformation.forEachIndexed { index, entry ->
            val value = inputs[index].text.toString()
            if (!requiredInfo.inputValidator.isValid(entry, value)) {
                inputs[index].requestFocus()
                // forEachIndexed is inline, so this returns from submit itself: nothing is
                // answered and the screen stays open.
                return
            }
            // A repeated name overwrites the value put for it earlier.
            answers.put(entry.name, value)
        }
        end { requiredInfo.presentationListener.requiredInfoPresentationCompleted(answers.toString()) }
    }

    @Deprecated("Back cancels as the cancel button does.")
    override fun onBackPressed() = cancel()

    private fun cancel() = end { requiredInfo?.presentationListener?.requiredInfoPresentationCancelled() }
}
