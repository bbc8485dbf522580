// Stand-in for Google Maps' BitmapDescriptor: the image of a marker (null bitmap = the default pin).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap?)
