package secciones.disponibilidad.cotizacion2

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.droidbond.loadingbutton.LoadingButton
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
import modelo.InfoDpto
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.ActivityDesarrollo
import utilerias.Utilerias

// This file holds one part of the Cotizacion2 class: the quotation screen's
// price refresh logic and the text watchers for the two price fields.
// Members declared in other parts that this code uses:
//   private var watcher1: MyInputWatcher
//   private var watcher2: MyInputWatcher
//   fun actualizarEsquema()
//   fun cargarEsquemasPago()
class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    lateinit var btnEnviarCRM: LoadingButton
    lateinit var desarrolloSeleccionado: DesarrolloDetalle
    lateinit var unidadActual: UnidadDetalle
    lateinit var imgProto: ImageView
    lateinit var lblInfoDptoCot: TextView
    lateinit var lblNombrePrototipo: TextView
    lateinit var lblPrecioFinal: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var lblTotalMts: TextView
    lateinit var prototipo: Prototipo
    lateinit var txtCorreoCte: EditText
    lateinit var v1: EditText
    lateinit var v2: EditText
    private var clusterSeleccionado: ClusterDetalle? = null
    var precioLista = 0.00
    var precioFinal = 0.00
    private var arrayEspecificaciones = ArrayList<InfoDpto>()
    fun actualizarCotizacion() {
        val formatoDecimal = DecimalFormat("#,###")

        actualizarEsquema()
        cargarEsquemasPago()


        val utilerias = Utilerias()
        // Only "Asesor" users can see the CRM button. It is shown only while the email field is
        // disabled, and the unit needing an idCRM is checked last so a null idCRM always hides it.
        if (utilerias.obtenerTipoUsuario(applicationContext) == "Asesor") {
            if (!txtCorreoCte.isEnabled) {
                btnEnviarCRM.visibility = View.VISIBLE
            }
            if (unidadActual.idCRM == null) {
                btnEnviarCRM.visibility = View.GONE
            }
        } else {
            btnEnviarCRM.visibility = View.GONE
        }



        // Nothing on screen is refreshed when there is no cluster, no prototype map, or no entry
        // for the unit's idPrototipo.
        clusterSeleccionado?.prototipos?.let {
            it[unidadActual.idPrototipo]?.let { prototipo ->
                this.prototipo = prototipo
                val nombreProto: String = prototipo.nombreComercial ?: prototipo.nombre
                lblNombrePrototipo.text = nombreProto
                lblPrecioLista.text = Utilerias().obtenerDivisa(unidadActual.divisa, unidadActual.precio + prototipo.precio, desarrolloSeleccionado.divisa)
                lblPrecioFinal.text = Utilerias().obtenerDivisa(unidadActual.divisa, unidadActual.precio + prototipo.precio, desarrolloSeleccionado.divisa)
                // List and final price both start at unit price plus prototype price; the discount
                // fields subtract from precioLista.
                precioLista = unidadActual.precio + prototipo.precio
                precioFinal = unidadActual.precio + prototipo.precio

                //Informacion Unidad

                var area = ""

                Log.e("arrayUnidadesIndice", "" + unidadActual.idNivel)

                // A failed image load shows a toast instead of stopping the rest of the refresh.
                try {

                    Utilerias().colocarImagen(prototipo.imagenRef, imgProto, applicationContext)


                } catch (e: Exception) {
                    Toast.makeText(applicationContext, resources.getString(R.string.error_cargar_imagen),
                        Toast.LENGTH_SHORT).show()
                }
                arrayEspecificaciones = ArrayList()
                prototipo.metrajes?.let { metrajes ->
                    metrajes.apply {
                        context = baseContext
                        prototipo.caracteristicas!!.apply { context = baseContext }

                        val intArea: Int = metrajesFull.indexOf("²")
                        val areaTerreno = unidadActual.areaTerreno
                        // The land area line is added only for a positive value.
                        areaTerreno?.let { i ->
                            if (i.toDouble() > 0) {
                                area = "Área terreno " + i.toInt() + "  m²\n"
                            }
                        }
                        // Keeps metrajesFull up to and including the first "²", adds a line break,
                        // then skips the two characters after it.
                        area = area + metrajesFull.substring(0, intArea + 1) + "\n" + metrajesFull.substring(intArea + 3, metrajesFull.length)
                        lblTotalMts.text = area
                        lblInfoDptoCot.text = prototipo.caracteristicas!!.fullName2.replace("·", "")
                    }
                }
            }
        }
    }


    /**
     * Empty on purpose, so pressing back does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    inner class MyInputWatcher(private val et: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int,
                                       count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int,
                                   before: Int, count: Int) {
            val formatoMoneda = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
            val formatoDecimal = DecimalFormat("#,###")
            when (et.id) {
                R.id.v1 -> {
                    // "$" and "," are stripped so text formatted as currency parses as a number;
                    // an empty field means no discount, so the final price goes back to the list
                    // price.
                    if (s.toString().replace("\$", "").replace(",", "").isNotEmpty()) {
                        // Detach v2's watcher while writing into v2, otherwise the two watchers
                        // would keep triggering each other; it is re-attached right after.
                        v2.removeTextChangedListener(watcher2)
                        // Percentage = amount × 100 / precioLista, rounded to a whole number by
                        // "#,###"; e.g. 50,000 off 1,000,000 gives "5".
                        v2.setText(formatoDecimal.format((s.toString().replace("\$", "").replace(",", "").toDouble() * 100) / precioLista))
                        v2.addTextChangedListener(watcher2)
                        lblPrecioFinal.text = formatoMoneda.format(precioLista - s.toString().replace("\$", "").replace(",", "").toDouble()).toString()
                        precioFinal = precioLista - s.toString().replace("\$", "").replace(",", "").toDouble()
                        actualizarEsquema()
                    } else {
                        lblPrecioFinal.text = formatoMoneda.format(precioLista).toString()
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }
                R.id.v2 -> {
                    if (s.toString().replace("\$", "").replace(",", "").isNotEmpty()) {
                        // Same guard as for v1: v1's watcher is off while its text is set from the
                        // percentage.
                        v1.removeTextChangedListener(watcher1)
                        // Amount = percentage × precioLista / 100, shown as es-MX currency; e.g. 5
                        // on 1,000,000 gives $50,000.00.
                        v1.setText(formatoMoneda.format((s.toString().replace("\$", "").replace(",", "").toDouble() * precioLista) / 100))
                        v1.addTextChangedListener(watcher1)
                        lblPrecioFinal.text = formatoMoneda.format(precioLista - ((precioLista
                                * s.toString().replace("\$", "").replace(",", "").toDouble()) / 100)).toString()
                        precioFinal = precioLista - ((precioLista
                                * s.toString().replace("\$", "").replace(",", "").toDouble()) / 100)
                        actualizarEsquema()
                    } else {
                        lblPrecioFinal.text = formatoMoneda.format(precioLista).toString()
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }
            }

        }

        override fun afterTextChanged(s: Editable) {

        }

    }

}
