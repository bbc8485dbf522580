// Stand-in for Firestore's FieldValue (not served): serverTimestamp() is written as the store's current time.
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {
    private object ServerTimestamp : FieldValue()

    companion object {
        @JvmStatic fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}
