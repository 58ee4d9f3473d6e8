package com.draratix.android.sdk.annotation

/**
 * Marks members that JavaScript calls by name, so their names and signatures must stay.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.BINARY)
annotation class RetainMethodSignature
