package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.view.View
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

/** Portada del PDF de cotización de estacionamiento: el layout tal cual. */
class EstacionamientoCotPDFPage1(val applicationContext: Context, context: Context, layout: Int) : AbstractViewRenderer(context, layout) {
    override fun initView(view: View) {}
}
