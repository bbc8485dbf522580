/*
 * Fills the location page of the PDF from a possibly null Ubicacion. Name and address become empty
 * text when missing, and the sketch is set only when a locally stored file is found for its
 * croquis reference.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import modelo.Ubicacion
import mx.valrofen.R
import utilerias.Utilerias

/** Página 5: ubicación del desarrollo (nombre, dirección y croquis). */
class EstacionamientoCotPDFPage5(val ubicacion: Ubicacion?, val applicationContext: Context, context: Context, layout: Int) : AbstractViewRenderer(context, layout) {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.lblNombreUbicacion).text = ubicacion?.nombre
        view.findViewById<TextView>(R.id.lblDireccion).text = ubicacion?.direccion
        val media = Utilerias().consultaBD(ubicacion?.croquis)
        // If decodeFile cannot read the path, it yields null and the image view is left blank.
        if (media != null) view.findViewById<ImageView>(R.id.imgCroquis).setImageBitmap(BitmapFactory.decodeFile(media.path))
    }
}
