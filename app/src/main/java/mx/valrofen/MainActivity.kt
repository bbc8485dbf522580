/*
 * Shows a full-screen splash and decides where the user goes next. Saved preferences mark a guest,
 * who is sent straight to Login. Anyone else waits five seconds, then obtenerCredencial checks the
 * Firebase user and opens the home screen for the device type or falls back to Login. onCreate
 * also stores the installed version name in the companion object.
 */
package mx.valrofen

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

import prirefen.MenuHomeDesarrollosPhone

import elvovo.Desarrollos

import login.Login

import utilerias.GetVersionCode
import utilerias.Utilerias

class MainActivity : AppCompatActivity() {
    lateinit var sharedPreference: SharedPreferences
    lateinit var auth: FirebaseAuth
    val handler = Handler()

    companion object {
        // variable to hold current version name
        var currentVersion: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        //Quita la barra de notificaciones
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //Orientacion de la pantalla
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED


        // The same "infoAsesor" preferences object is read again later in obtenerCredencial.
        sharedPreference = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
        //Si las credenciales aún son de un invitado
        Log.e("TAG", sharedPreference.getBoolean("invitado", false).toString())
        // The guest check skips the delay and the Firebase check entirely.
        if (sharedPreference.getBoolean("invitado", false)) {
            val intFirebase = Intent(this@MainActivity, Login::class.java)
            startActivity(intFirebase)
            finish()
        } else {
            // The 5000 ms wait keeps the splash visible; onDestroy removes this pending callback
            // if the activity goes away first.
            handler.postDelayed({
                obtenerCredencial()
            }, 5000)
        }


        //getting current version name
        try {
            // currentVersion lives in the companion object, so it is shared by every instance. It
            // stays null when the package lookup throws.
            currentVersion = this@MainActivity.
            getPackageManager().
            getPackageInfo(this@MainActivity.getPackageName(), 0).versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        GetVersionCode().execute()

    }

    override fun onDestroy() {
        // Leaving the splash before the delay ends cancels the pending check.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun obtenerCredencial(){
            getSharedPreferences("cerdencialUser", Context.MODE_PRIVATE)
            auth= FirebaseAuth.getInstance()

            //Si las credenciales aún son de un invitado
            Log.e("TAG", sharedPreference.getBoolean("invitado", false).toString())
            // The guest flag is read again after the delay, so a change made during the wait still
            // sends the user to Login.
            if (sharedPreference.getBoolean("invitado", false)) {
                val intFirebase = Intent(this, Login::class.java)
                startActivity(intFirebase)
                finish()
            } else {
                val currentUser = auth.currentUser
                // When a user exists, reload() refreshes it and addOnCompleteListener returns the
                // task, which is not null, so this comparison is false. The block below then runs
                // only when currentUser is null.
                if (currentUser == null || currentUser.reload().
                        addOnCompleteListener { task: Task<Void?> ->
                                if (task.isSuccessful) {
                                    // Tablets open Desarrollos without a role. Phones pass the
                                    // "rol" stored in "rolesUser", which is "" when nothing is
                                    // saved.
                                    if (Utilerias().isTabletDevice(applicationContext)) {
                                        startActivity(Intent(this, Desarrollos::class.java))
                                    } else {
                                        val sharedPreferences = getSharedPreferences("rolesUser", Context.MODE_PRIVATE)
                                        startActivity(
                                            Intent(
                                                this, MenuHomeDesarrollosPhone::class.java
                                            ).putExtra("rol", sharedPreferences.getString("rol", "")!!)
                                        )
                                    }
                                    finish()
                                } else {
                                    // A failed reload sends the user to Login to sign in again.
                                    val attemtLogin = Intent(this, Login::class.java)
                                    startActivity(attemtLogin)
                                    finish()
                                }
                        } == null) {
                        val attemtLogin = Intent(this, Login::class.java)
                    startActivity(attemtLogin)
                    finish()
                }
            }
    }

}
