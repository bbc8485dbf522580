// Stand-in for Firebase Auth's FirebaseUser (not served): a signed-in account of the sample data.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import standin.SampleData

class FirebaseUser internal constructor(@get:JvmName("uid") val uid: String, val email: String?) {
    /** Java-style getter, as Kotlin callers of the real (Java) class may write it. */
    fun getUid(): String = uid

    /** Fails, and signs the user out, when the account is gone from or disabled in the sample data. */
    fun reload(): Task<Void?> {
        if (SampleData.accounts.any { it.uid == uid && !it.disabled }) return Tasks.forResult(null)
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser?.uid == uid) auth.signOut()
        return Tasks.forException(Exception("There is no user record corresponding to this identifier. The user may have been deleted."))
    }
}
