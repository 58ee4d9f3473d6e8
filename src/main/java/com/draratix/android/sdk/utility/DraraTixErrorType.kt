/*
 * Enum of the client error kinds the SDK can report, named by its constants.
 */
package com.draratix.android.sdk.utility

/**
 * Types of the client errors that the SDK reports; the name is sent as the error type key.
 */
enum class DraraTixErrorType {
    HYPRErrorTypePostOfferQuestionsNotSupported,
    HYPRErrorInvalidEndpoint,
    HYPRErrorAdDisplay
}
