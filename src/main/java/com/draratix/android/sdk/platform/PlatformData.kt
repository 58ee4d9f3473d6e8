package com.draratix.android.sdk.platform

/**
 * Data about the device that the presentations are handed.
 */
class PlatformData
