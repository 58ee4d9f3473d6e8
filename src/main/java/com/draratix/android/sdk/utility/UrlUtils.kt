/*
 * Checks that a string is an absolute http or https URL with a host; an ftp URL or unparseable
 * text gives false instead of an exception.
 */
package com.draratix.android.sdk.utility

import java.net.MalformedURLException
import java.net.URL

object UrlUtils {
    /**
     * True for an http or https URL with a host.
     */
    fun isValidUrl(url: String): Boolean = try {
        val parsed = URL(url)
        (parsed.protocol == "http" || parsed.protocol == "https") && parsed.host.isNotEmpty()
    } catch (e: MalformedURLException) {
        false
    }
}
