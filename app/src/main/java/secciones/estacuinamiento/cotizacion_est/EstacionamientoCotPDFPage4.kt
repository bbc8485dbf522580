/*
 * Fills a page of the parking quotation PDF with values passed to the constructor: the unit's
 * name, status, related unit and price, the advisor's contact, the bank account lines, a
 * ready-made map bitmap and the prototype image. The pdfmyxml renderer calls initView on the
 * inflated layout, so every id used here must exist in that layout.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import modelo.Asesor
import modelo.CuentaBancaria
import modelo.ImagenCotizacion
import modelo.Prototipo
import mx.valrofen.R
import utilerias.Utilerias

/** Página 4: la unidad cotizada, su mapa de nivel, el asesor y los datos bancarios. */
class EstacionamientoCotPDFPage4(val unidadRelacionada: String?, val status: String?, val precio: String?, val nombreProto: String?, val bitmap: Bitmap,
                                 val cuenta: CuentaBancaria, val asesor: Asesor, val imagenesCotizacion: ImagenCotizacion?, val proto: Prototipo?,
                                 val applicationContext: Context, context: Context, layout: Int) : AbstractViewRenderer(context, layout) {
    override fun initView(view: View) {
        // Nullable strings show as empty text when null.
        view.findViewById<TextView>(R.id.lblNombre1).text = nombreProto
        view.findViewById<TextView>(R.id.lblStatus).text = status
        view.findViewById<TextView>(R.id.lblUnidadRelacionada).text = unidadRelacionada
        view.findViewById<TextView>(R.id.lblPrecio).text = precio
        view.findViewById<TextView>(R.id.lblNombreAsesor).text = asesor.nombre
        view.findViewById<TextView>(R.id.lblCelAsesor).text = asesor.celular
        view.findViewById<TextView>(R.id.lblCorreoAsesor).text = asesor.email
        // Each bank line gets a fixed Spanish label, and string concatenation turns a null field
        // into the text "null".
        view.findViewById<TextView>(R.id.lblTitular).text = "Titular: " + cuenta.titular
        view.findViewById<TextView>(R.id.lblReferencia).text = "Referencia: " + cuenta.referencia
        view.findViewById<TextView>(R.id.lblBanco).text = "Banco: " + cuenta.banco
        view.findViewById<TextView>(R.id.lblClabe).text = "CLABE: " + cuenta.clabe
        view.findViewById<ImageView>(R.id.imgMapa).setImageBitmap(bitmap)
        // The prototype image comes from the locally stored file found for proto.imagenRef. With a
        // null prototype or no match, the image view keeps whatever the layout gives it.
        val media = Utilerias().consultaBD(proto?.imagenRef)
        if (media != null) view.findViewById<ImageView>(R.id.imgProto1).setImageBitmap(BitmapFactory.decodeFile(media.path))
    }
}
