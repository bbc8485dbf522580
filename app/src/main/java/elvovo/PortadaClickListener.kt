/*
 * Handles a tap on the single cover. It asks Dexter for write-external-storage permission through
 * the activity held by the ConsultaRolesListener. Once permission is granted, it starts
 * CajonActivity with the development's id as "idDesarrollo". Besides the development, only that
 * listener is kept from the constructor arguments.
 */
package elvovo

import android.Manifest
import android.content.Intent
import android.util.Log
import android.view.View

import cajon.CajonActivity

import com.google.firebase.firestore.DocumentSnapshot
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import modelo.DesarrolloResumen
import modelo.Roles

/** The single cover (include_portada): opens its development once storage may be written, as a carousel slot does. */
internal class PortadaClickListener(private val desarrollo: DesarrolloResumen, resumen: Map<String, DesarrolloResumen>, mostrarIcono: Boolean, rol: Roles, private val consultaRolesListener: ConsultaRolesListener, documentSnapshot: DocumentSnapshot) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = consultaRolesListener.activity
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                // Dexter calls this both when the permission is already held and when the user
                // grants it. Each successful tap therefore starts a new CajonActivity.
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    activity.startActivity(Intent(activity, CajonActivity::class.java).putExtra("idDesarrollo", desarrollo.id))
                }

                // Continuing the request shows the system dialog again, with no explanation of the
                // app's own.
                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken) {
                    token.continuePermissionRequest()
                }

                // A denial is only logged, so the tap has no visible effect.
                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    Log.e("onPermission", "onPermissionDenied")
                }
            }).check()
    }
}
