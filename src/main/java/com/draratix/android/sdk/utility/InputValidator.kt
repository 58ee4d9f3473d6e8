/*
 * Validates entries for required information; Regex.matches needs the whole value to match, so the
 * pattern [0-9]+ rejects 12a.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.ad.model.RequiredInformation

class InputValidator {
    /**
     * A value is valid when it is not blank and matches the entry's pattern, if it has one.
     */
    fun isValid(requiredInformation: RequiredInformation, value: String): Boolean =
        value.isNotBlank() && requiredInformation.pattern?.toRegex()?.matches(value) != false
}
