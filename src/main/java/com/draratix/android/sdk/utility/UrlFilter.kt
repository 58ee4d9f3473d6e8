/*
 * Routes the web view's URL decisions to the view model. ViewModelUrlFilter sends each URL as a
 * named event and turns the engine's answer into one of four UrlResult cases; onLoadUrl only
 * notifies the view model and ignores any answer.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.presentation.EventPublisher
import org.json.JSONObject

/**
 * Decides what happens to the URLs that a web view meets.
 */
interface UrlFilter {
    /**
     * A URL that the page asks to open in a new window.
     */
    fun onLoadUrl(url: String)

    fun getUrlResult(url: String, mimeType: String): UrlResult

    fun getUrlResultForNavigation(url: String, isNavigation: Boolean): UrlResult
}

sealed class UrlResult {
    object Handled : UrlResult()
    data class External(val url: String) : UrlResult()
    object Blocked : UrlResult()
    object Proceed : UrlResult()
}

/**
 * Asks the view model; it answers a JSON object with a "result" (handled, external with a "url",
 * blocked or proceed). No answer proceeds.
 */
class ViewModelUrlFilter(private val eventPublisher: EventPublisher) : UrlFilter {
    override fun onLoadUrl(url: String) {
        eventPublisher.sendEvent("onLoadUrl", mapOf("url" to url))
    }

    override fun getUrlResult(url: String, mimeType: String) =
        urlResult(eventPublisher.sendEvent("urlDownloadAttempt", mapOf("url" to url, "mimeType" to mimeType)))

    override fun getUrlResultForNavigation(url: String, isNavigation: Boolean) =
        urlResult(eventPublisher.sendEvent("urlNavigationAttempt", mapOf("url" to url, "isNavigation" to isNavigation)))

    private fun urlResult(answer: Any?): UrlResult {
        // Any answer that is not a String, null included, gives Proceed; a String that is not
        // valid JSON throws JSONException out of the filter.
        val json = (answer as? String)?.let { JSONObject(it) } ?: return UrlResult.Proceed
        // A missing result key throws, while an unknown value such as allow gives Proceed; for
        // external, a missing url key also throws.
        return when (json.getString("result")) {
            "handled" -> UrlResult.Handled
            "external" -> UrlResult.External(json.getString("url"))
            "blocked" -> UrlResult.Blocked
            else -> UrlResult.Proceed
        }
    }
}
