/*
 * Listens to a Firestore role document and maps each snapshot to Roles. It keeps only the role's
 * development keys that also appear in the corporate summaries, uses them to refill the activity's
 * desarrolloPermiso map, and rebuilds arrPortadas from that map. It writes straight into
 * Desarrollos state and views, so each event replaces the previous permissions and covers. A
 * single cover switches the screen to a fixed cover view; any other result shows the pager arrows
 * and hands pager setup to a posted runnable.
 */
package elvovo

import android.util.Log
import android.view.View

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.viewpagerindicator.CirclePageIndicator

import modelo.Corporativo
import modelo.Roles

import mx.valrofen.R

import utilerias.Utilerias

internal class ConsultaRolesListener(val activity: Desarrollos, private val corporativo: Corporativo?) : EventListener<DocumentSnapshot> {
    override fun onEvent(documentSnapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        // A listen error stops here, leaving the previously shown permissions and covers as they
        // were.
        if (e != null) {
            Log.e("", "Listen failed!", e)
            return
        }

        documentSnapshot?.let {
            // A missing document has null data and only reaches the log branch below, so nothing
            // on screen changes.
            if (documentSnapshot.data != null) {
                val roles = documentSnapshot.toObject(Roles::class.java)

                roles?.let { rol ->
                    Log.e("roles_nombre", rol.nombre.toString())
                    corporativo?.let { corp ->
                        val mostrarIcono = corp.mostrarLogoDesarrollos
                        Log.e("mostrarLogoDesarrollos2", corp.mostrarLogoDesarrollos.toString())
                        corp.desarrollos?.let { resumen ->
                            activity.desarrolloPermiso.clear()
                            rol.desarrollos?.let {
                                // Role entries act only as keys here: the value is logged but
                                // never tested, and a key with no matching summary is skipped.
                                for ((key, value) in it) {
                                    Log.e("Roles_Desarr", "$key - $value")

                                    // A development is kept only if its summary has enApp set and
                                    // eliminado unset; for example, role keys A and B with B
                                    // eliminado leave only A.
                                    resumen[key]?.let { desarrollo ->
                                        if (desarrollo.enApp && !desarrollo.eliminado) {
                                            activity.desarrolloPermiso[key] = desarrollo
                                            Log.e("desarrolloPermiso", "$key - $desarrollo")
                                        }
                                    }
                                }

                                // The cover list is replaced on every event, not merged with the
                                // old one.
                                activity.arrPortadas = FuncionesPortadas().getPortadas(activity.desarrolloPermiso)
                                Log.e("arrPortadas", "${activity.arrPortadas.size}")

                                val indicator = activity.findViewById<View>(R.id.indicator) as CirclePageIndicator
                                // The adapter may not exist yet on the first event; when it does,
                                // it is told the cover list changed.
                                if (activity.adapter != null) {
                                    activity.adapter?.notifyDataSetChanged()
                                }

                                if (activity.arrPortadas.firstOrNull()?.portada1 == null) Log.e("arrPortadas", "portada1 null")
                                if (activity.arrPortadas.firstOrNull()?.portada2 == null) Log.e("arrPortadas", "portada2 null")

                                // A single cover shows the fixed cover view instead of the pager,
                                // which is left empty when the role permits no development.
                                if (activity.arrPortadas.firstOrNull()?.portada1 != null && activity.arrPortadas[0].portada2 == null) {
                                    // arrPortadas[0] cannot fail because firstOrNull() already
                                    // proved the list non-empty. Every pass writes to the same
                                    // views and click listener, so the last entry in map iteration
                                    // order is the one left shown.
                                    for ((_, desarrollo) in activity.desarrolloPermiso) {
                                        activity.includePortada.visibility = View.VISIBLE
                                        activity.imgNext.visibility = View.GONE
                                        activity.imgPrev.visibility = View.GONE
                                        // The flag chooses between the logo image and the
                                        // short-name text, and the other view is hidden.
                                        if (mostrarIcono) {
                                            activity.lblTituloDesa.visibility = View.GONE
                                            activity.imgLogoDesarrollox.visibility = View.VISIBLE
                                            Utilerias().colocarImagen(desarrollo.imagenLogo, activity.imgLogoDesarrollox, activity.applicationContext)
                                        } else {
                                            activity.imgLogoDesarrollox.visibility = View.GONE
                                            activity.lblTituloDesa.visibility = View.VISIBLE
                                            activity.lblTituloDesa.text = desarrollo.nombreCorto
                                        }
                                        Utilerias().colocarImagen(desarrollo.imagenPortada, activity.imgPortadaDesa, activity.applicationContext)
                                        activity.includePortada.setOnClickListener(PortadaClickListener(desarrollo, resumen, mostrarIcono, rol, this, documentSnapshot))
                                    }
                                } else {
                                    activity.imgNext.visibility = View.VISIBLE
                                    activity.imgPrev.visibility = View.VISIBLE
                                    activity.includePortada.visibility = View.GONE
                                    // post queues pager setup on the view's message queue, so it
                                    // runs after this callback returns.
                                    Desarrollos.mPager.post(PortadaPostRunnable(indicator, resumen, mostrarIcono, rol, this, documentSnapshot))
                                }
                            }
                        }
                    } ?: kotlin.run {
                        // Also reached when the summaries or the role's developments are null,
                        // because the inner let chain then yields null.
                        Log.e("Corporativo", "Nullll")
                    }
                } ?: kotlin.run {
                    // Reached only when the document cannot be mapped to Roles; the branch above
                    // always yields a value.
                    Log.e("Corporativo", "Nullll")
                }
            } else Log.e("Corporativo2", "Nullll")
        } ?: kotlin.run {
            // Reached only for a null snapshot, since both data branches produce a value.
            Log.e("Corporativo2", "Nullll")
        }
    }
}
