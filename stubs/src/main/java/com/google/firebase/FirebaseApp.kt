// Stand-in for Firebase's FirebaseApp (Firebase is not served here): the default app, made once.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var predeterminada: FirebaseApp? = null

        @JvmStatic @Synchronized
        fun initializeApp(context: Context): FirebaseApp? =
            predeterminada ?: FirebaseApp(context.applicationContext ?: context).also { predeterminada = it }
    }
}
