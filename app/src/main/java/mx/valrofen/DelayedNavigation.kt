/*
 * Runs on a handler, then opens Desarrollos on tablets or MenuHomeDesarrollosPhone on phones and
 * finishes the given MainActivity.
 */
package mx.valrofen

import android.content.Intent

import prirefen.MenuHomeDesarrollosPhone

import elvovo.Desarrollos

import utilerias.Utilerias

internal class DelayedNavigation(private val activity: MainActivity) : Runnable {
    override fun run() {
        if (Utilerias().isTabletDevice(activity.applicationContext)) {
            activity.startActivity(
                Intent(
                    activity,
                    Desarrollos::class.java
                )
            )
        } else {
            activity.startActivity(
                Intent(
                    activity,
                    MenuHomeDesarrollosPhone::class.java
                )
            )
        }
        // Finishing the splash keeps it out of the back stack.
        activity.finish()
    }
}
