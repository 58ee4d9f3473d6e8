package com.draratix.android.sdk.powersavemode

/**
 * Hears the device's power save mode for the presentation controller.
 */
class PowerSaveModeListener
