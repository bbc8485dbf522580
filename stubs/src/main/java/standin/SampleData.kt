// Seeds the stand-ins (Firebase Auth accounts, Firestore documents, Storage files; Realm starts empty)
// from the sample-data folder named by the system property standin.data.
package standin

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object SampleData {
    /** A sign-in account. Anonymous sign-ins add accounts without e-mail. */
    class Account(val uid: String, val email: String?, var password: String?, var disabled: Boolean = false)

    /** Remove an account or set [Account.disabled] to make its sign-in and reload() fail. */
    @JvmField val accounts: MutableList<Account> = CopyOnWriteArrayList()
    /** Addresses sendPasswordResetEmail has sent a reset link to. */
    @JvmField val passwordResetEmails: MutableList<String> = CopyOnWriteArrayList()
    /** Folder holding data.json and storage/ (the files Firebase Storage serves). */
    @Volatile @JvmStatic var folder: File = File("."); private set
    @Volatile private var loaded = false

    /** (Re)loads everything from [dir]: signs out, replaces accounts and documents, drops listeners, empties Realm. */
    @JvmStatic @JvmOverloads @Synchronized
    fun load(dir: File = File(System.getProperty("standin.data") ?: "stubs/sample-data")) {
        val data = File(dir, "data.json")
        check(data.isFile) { "No sample data at ${data.absolutePath} (set -Dstandin.data=<folder>)" }
        val root = JsonParser.parseString(data.readText()).asJsonObject
        folder = dir
        loaded = true
        accounts.clear()
        passwordResetEmails.clear()
        root.getAsJsonArray("accounts")?.forEach {
            val o = it.asJsonObject
            accounts += Account(o["uid"].asString, o["email"]?.asString, o["password"]?.asString, o["disabled"]?.asBoolean ?: false)
        }
        @Suppress("UNCHECKED_CAST")
        val docs = root.getAsJsonObject("documents")?.entrySet()?.associate { it.key to Valores.deJson(it.value) as Map<String, Any?> }
        FirebaseAuth.reiniciar()
        FirebaseFirestore.cargar(docs ?: emptyMap())
        Realm.reiniciar()
    }

    @JvmStatic @Synchronized
    fun ensureLoaded() {
        if (!loaded) load()
    }
}
