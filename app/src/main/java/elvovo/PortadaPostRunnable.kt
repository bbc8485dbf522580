package elvovo

import com.google.firebase.firestore.DocumentSnapshot
import com.viewpagerindicator.CirclePageIndicator

import modelo.DesarrolloResumen
import modelo.Roles

/** Fills the carousel once the pager is laid out: each cover takes a third of its width. */
internal class PortadaPostRunnable(private val indicator: CirclePageIndicator, resumen: Map<String, DesarrolloResumen>, private val mostrarIcono: Boolean, rol: Roles, private val consultaRolesListener: ConsultaRolesListener, documentSnapshot: DocumentSnapshot) : Runnable {
    override fun run() {
        val activity = consultaRolesListener.activity
        val pager = Desarrollos.mPager
        activity.fachadaSeleccionada = 0
        pager.adapter = SlideDesarrollosAdapter(activity, activity.arrPortadas, pager.width / 3, pager.height, mostrarIcono)
        indicator.setViewPager(pager)
    }
}
