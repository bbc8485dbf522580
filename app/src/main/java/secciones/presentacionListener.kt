/*
 * On click, stores a file name built from the development's name in ProyectoID and opens the pdf
 * reference under that name; a development named "Altos" gives "Presentacion Altos.pdf".
 */
package secciones

import android.view.View

import modelo.ImagenRef
import modelo.Presentacion

/** Opens the development's presentation in ProyectoID's PDF viewer. */
class presentacionListener(private val pdf: ImagenRef, private val proyectoID: ProyectoID, private val presentacion: Presentacion) : View.OnClickListener {
    override fun onClick(v: View?) {
        proyectoID.nombrePDF = "Presentacion ${proyectoID.desarrollo.nombre}.pdf"
        proyectoID.ver_pdf(pdf, proyectoID.nombrePDF)
    }
}
