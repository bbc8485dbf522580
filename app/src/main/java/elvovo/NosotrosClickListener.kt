/*
 * On click, opens the about-us screen from the corporate nosotrosUrl, passing its URL and whether
 * it is external.
 */
package elvovo

import android.content.Intent
import android.view.View

import mx.valrofen.R

import nosotros.Nosotros

import utilerias.Message

internal class NosotrosClickListener(private val activity: Desarrollos): View.OnClickListener {
    override fun onClick(v: View?) {
        // A null corporativo or a null nosotrosUrl makes the click do nothing, with no message.
        Desarrollos.corporativo?.let {
            it.nosotrosUrl?.let { nosotros ->
                if (nosotros.url.isEmpty()) {
                    // An empty URL shows an error alert built from string resources, and the
                    // activity is not started.
                    val message = Message()
                    val titulo = activity.resources.getString(R.string.error_error)
                    val msj = activity.resources.getString(R.string.error_no_existe_contenido)
                    val textoAceptar = activity.resources.getString(R.string.btn_aceptar)
                    message.alerta(activity, titulo, msj, textoAceptar)
                } else {
                    activity.startActivity(Intent(activity, Nosotros::class.java)
                            .putExtra("nosotros", nosotros.url)
                            .putExtra("esUrlExterna", nosotros.esUrlExterna))
                }
            }
        }
    }
}
