/*
 * Global access to the component that initialize built most recently; null before that.
 */
package com.draratix.android.sdk.core.holder

import com.draratix.android.sdk.core.SdkComponent

object SdkHolder {
    /**
     * Set when the SDK starts.
     */
    @JvmField
    var sdkComponent: SdkComponent? = null
}
