// Stand-in for Firestore's GeoPoint (Firebase is not served here).
package com.google.firebase.firestore

data class GeoPoint(val latitude: Double = 0.0, val longitude: Double = 0.0) : java.io.Serializable
