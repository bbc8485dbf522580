// Stand-in for Google Maps' CameraUpdate: a change of the camera position.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val aplicar: (CameraPosition) -> CameraPosition)
