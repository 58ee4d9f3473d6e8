/*
 * Configuration that the SDK's parts share; it holds the distributor id.
 */
package com.draratix.android.sdk.core

class SdkConfig(val distributorId: String)
