/*
 * A click listener that opens the brochure reference in the given ProyectoID's PDF viewer.
 */
package secciones

import android.view.View

import modelo.ImagenRef
import modelo.Presentacion

/** Opens the development's brochure in ProyectoID's PDF viewer. */
class brochureListener(private val brochure: ImagenRef, private val proyectoID: ProyectoID, private val presentacion: Presentacion) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The file name is stored on proyectoID and also passed to ver_pdf.
        proyectoID.nombrePDF = "Brochure ${proyectoID.desarrollo.nombre}.pdf"
        proyectoID.ver_pdf(brochure, proyectoID.nombrePDF)
    }
}
