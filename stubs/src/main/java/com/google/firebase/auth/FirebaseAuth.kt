// Stand-in for Firebase Auth (not served): signs in against the accounts of the sample data (standin.SampleData).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import standin.SampleData
import java.util.UUID

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    @Volatile var currentUser: FirebaseUser? = null
        private set

    /**
     * Returns an already completed task that fails with a plain Exception, where Firebase
     * completes later and fails with its own auth exception subclasses.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val cuenta = cuentaDe(email)
        return when {
            cuenta == null -> Tasks.forException(Exception("There is no user record corresponding to this identifier."))
            cuenta.disabled -> Tasks.forException(Exception("The user account has been disabled by an administrator."))
            cuenta.password != password -> Tasks.forException(Exception("The password is invalid or the user does not have a password."))
            else -> entrar(cuenta)
        }
    }

    fun signInAnonymously(): Task<AuthResult> {
        val cuenta = SampleData.Account(UUID.randomUUID().toString().replace("-", "").take(28), null, null)
        SampleData.accounts += cuenta
        return entrar(cuenta)
    }

    /**
     * Records the address instead of sending any mail.
     */
    fun sendPasswordResetEmail(email: String): Task<Void?> {
        if (cuentaDe(email) == null) return Tasks.forException(Exception("There is no user record corresponding to this identifier."))
        SampleData.passwordResetEmails += email
        return Tasks.forResult(null)
    }

    fun signOut() {
        currentUser = null
    }

    private fun cuentaDe(email: String) = SampleData.accounts.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun entrar(cuenta: SampleData.Account): Task<AuthResult> {
        val usuario = FirebaseUser(cuenta.uid, cuenta.email)
        currentUser = usuario
        return Tasks.forResult(AuthResult(usuario))
    }

    companion object {
        private val instancia = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth {
            SampleData.ensureLoaded()
            return instancia
        }

        internal fun reiniciar() = instancia.signOut()
    }
}
