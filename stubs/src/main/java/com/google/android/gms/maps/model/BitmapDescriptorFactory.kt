// Stand-in for Google Maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Unlike Google Maps, works before maps initialization, where the real factory throws.
 */
object BitmapDescriptorFactory {
    @JvmStatic fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
    @JvmStatic fun defaultMarker() = BitmapDescriptor(null)
}
