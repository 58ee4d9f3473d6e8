package com.draratix.android.sdk.image

/**
 * Loads the images of the required information screen.
 */
class ImageLoader
