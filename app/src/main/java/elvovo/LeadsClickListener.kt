/*
 * On click, opens the leads list with the current user's type, the corporate CRM configuration and
 * esCotizador set to false; nothing happens while Desarrollos.corporativo is null.
 */
package elvovo

import android.content.Intent
import android.util.Log
import android.view.View

import registro.LeadsListado

internal class LeadsClickListener(private val activity: Desarrollos) : View.OnClickListener {
    override fun onClick(v: View?) {
        Desarrollos.corporativo?.let {
            Log.e("tipoUsuario", "${activity.usuarioActual.tipo}")
            activity.startActivity(Intent(activity, LeadsListado::class.java)
                    .putExtra("tipoUsuario", activity.usuarioActual.tipo)
                    .putExtra("configCRM", it.configCRM)
                    .putExtra("esCotizador", false))
        }
    }
}
