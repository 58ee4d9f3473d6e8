/*
 * Parses the trampoline leniently: a missing url or unparsable JSON yields an empty url.
 */
package com.draratix.android.sdk.ad.model

/**
 * Where the offer viewer goes once the viewing succeeded.
 */
class Trampoline(val url: String) {
    object Parser {
        fun parse(json: String) = Trampoline(stringField(json, "url"))
    }

    companion object {
        val parser = Parser
    }
}
