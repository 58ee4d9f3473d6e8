/*
 * The offer viewer reports COMPLETED after a successful viewing and ERROR after a failed one.
 */
package com.draratix.android.sdk.analytics

/**
 * States of a shown ad that the offer viewer reports.
 */
enum class AdProgressState {
    COMPLETED,
    ERROR
}
