package secciones.disponibilidad.cotizacion2

import android.content.Context
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.Picasso
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
import modelo.EsquemasResumen
import modelo.ImagenRef
import modelo.MediaBD
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.DiferenciaMes
import utilerias.MyCallback
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener{

    lateinit var idDesarrollo: String

    lateinit var desarrolloSeleccionado: DesarrolloDetalle

    private var idioma = "es"
    private var arrayEsquemas = ArrayList<EsquemasResumen>()

    private var precioLista: Double = 0.0

    private var totalMeses: Long = 0

    lateinit var unidadActual : UnidadDetalle
    private var clusterSeleccionado: ClusterDetalle? = null

    lateinit var txtHEsquema: TextView
    lateinit var txtHDescuentos: TextView
    lateinit var txtHPrecioFinal: TextView
    lateinit var txtHEnganche: TextView
    lateinit var txtHDiferido: TextView
    lateinit var txtHEscritura: TextView
    lateinit var lblMensualidades: TextView
    lateinit var lblFechaEntrega: TextView

    private var soloUnaVez = 0
    private var lineaSuperior = false

    fun cargarEsquemasPago()
    {
        val meses = arrayOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")
        val monthArray = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

        // Both flags are reset so the zero-down-payment marker is applied afresh on each load.
        soloUnaVez = 0
        lineaSuperior = false
        val yearOnlyFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        val monthFormat = SimpleDateFormat("M", Locale.getDefault())

        val desarrolloActual = desarrolloSeleccionado

        var fechaEntrega = SimpleDateFormat("dd-MM-yyyy").parse("01-07-2022")

        // The delivery date is taken from the unit first, then the cluster, then the development;
        // the first non-null one wins.
        when {
            unidadActual.fechaEntrega != null -> {
                Log.e("fechaEntrega", "unidad")
                // Format "M" yields 1 to 12, so subtracting one gives the 0 to 11 index into both
                // month arrays. A July date gives "7", index 6, "Julio de" or "July".
                val month = monthFormat.format(unidadActual.fechaEntrega!!).toInt() - 1
                val monthName = if (idioma == "es") meses[month] + " de" else monthArray[month]
                val textoFinal = if (idioma == "es") desarrolloActual.configuracionesCotizador?.textoEntrega?.get("español")?.texto
                else desarrolloActual.configuracionesCotizador?.textoEntrega?.get("ingles")?.texto

                // Configured delivery text for the current language takes precedence over the
                // generated month and year.
                lblFechaEntrega.text = textoFinal ?: (monthName + " " + yearOnlyFormat.format(unidadActual.fechaEntrega!!))
                fechaEntrega = unidadActual.fechaEntrega!!
            }
            // Reached only when the unit has no date, and clusterSeleccionado must already be set
            // here.
            clusterSeleccionado!!.fecha_entrega != null -> {
                Log.e("fechaEntrega", "cluster")
                val month = monthFormat.format(clusterSeleccionado!!.fecha_entrega!!).toInt() - 1
                val monthName = if (idioma == "es") meses[month] + " de" else monthArray[month]
                val textoFinal = if (idioma == "es") desarrolloActual.configuracionesCotizador?.textoEntrega?.get("español")?.texto
                else desarrolloActual.configuracionesCotizador?.textoEntrega?.get("ingles")?.texto

                lblFechaEntrega.text = textoFinal ?: (monthName + " " + yearOnlyFormat.format(clusterSeleccionado!!.fecha_entrega!!))
                fechaEntrega = clusterSeleccionado!!.fecha_entrega!!
            }
            desarrolloActual.fecha_entrega != null -> {
                Log.e("fechaEntrega", "desarrollo")
                val month = monthFormat.format(desarrolloActual.fecha_entrega!!).toInt() - 1
                val monthName = if (idioma == "es") meses[month] + " de" else monthArray[month]
                val textoFinal = if (idioma == "es") desarrolloActual.configuracionesCotizador?.textoEntrega?.get("español")?.texto
                else desarrolloActual.configuracionesCotizador?.textoEntrega?.get("ingles")?.texto

                lblFechaEntrega.text = textoFinal ?: (monthName + " " + yearOnlyFormat.format(desarrolloActual.fecha_entrega!!))
                fechaEntrega = desarrolloActual.fecha_entrega!!
            }
            else -> {
                Toast.makeText(applicationContext, resources.getString(R.string.error_no_fecha_entrega), Toast.LENGTH_SHORT).show()
                lblFechaEntrega.text = ""
                // With no date anywhere, today is used, so the month count comes out below one and
                // the monthly column is collapsed.
                fechaEntrega = Date()
            }
        }

        val diffInMonths = DiferenciaMes()
        val mesesDifEntregaActual = diffInMonths.getDiffDates(Date(), fechaEntrega, 1)
        totalMeses = mesesDifEntregaActual

        // Below one month, the monthly column gets weight 0 and the other six headers share the
        // row at 0.16 each, all at the monthly label's current height.
        if (mesesDifEntregaActual < 1 )
        {
            val alturaFinal = lblMensualidades.height
            txtHEsquema.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHDescuentos.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHPrecioFinal.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHEnganche.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHDiferido.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            lblMensualidades.layoutParams = layoutParamsWeight(alturaFinal, 0f)
            txtHEscritura.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
        }
        else
        {
            lblMensualidades.text  = mesesDifEntregaActual.toString() + " " + getString(R.string.cotizador_mensualidades)
        }


        // Ordenar esquemas de Menor a MAyor
        if (desarrolloActual.esquemasPago != null)
        {
            // Sorted by ascending enganche, so schemes are listed from the lowest down payment to
            // the highest.
            val esquemasOrdenados = desarrolloActual.esquemasPago!!.entries.sortedWith(compareBy { it.value.enganche })
            arrayEsquemas = ArrayList()

            for ((_, esquema) in esquemasOrdenados)
            {
                if (esquema.activo && !esquema.eliminado)
                {
                    // A null tipo is treated the same as "Unidades".
                    if (esquema.tipo.equals("Unidades") || esquema.tipo == null)
                    {
                        // Scope is checked in order: level with a price range, then cluster, then
                        // development. A scheme with an idNivel is never tested against the
                        // cluster or development.
                        if (esquema.idNivel != null)
                        {
                            val desde = esquema.precioDesde
                            val hasta = esquema.precioHasta

                            if (unidadActual.idNivel == esquema.idNivel)
                            {
                                // The range is inclusive at both ends.
                                if (precioLista in desde..hasta)
                                {
                                    addEsquema(esquema)
                                }
                            }
                        }
                        else if (esquema.idCluster != null)
                        {
                            // This also requires clusterSeleccionado to be non-null.
                            if (esquema.idCluster == clusterSeleccionado!!.id)
                                addEsquema(esquema)
                        }
                        else if (esquema.idDesarrollo == clusterSeleccionado!!.idDesarrollo)
                        {
                            addEsquema(esquema)
                        }
                    }
                }
            }
        }
        else
        {
            arrayEsquemas = ArrayList()
        }

    }

    fun layoutParamsWeight(height: Int, weight: Float): LinearLayout.LayoutParams
    {
        return LinearLayout.LayoutParams(0, height, weight)
    }

    fun getSoloUnaVez() = soloUnaVez
    fun getLineaSuperior() = lineaSuperior

    fun setSoloUnaVez(newId: Int) { soloUnaVez = newId }
    fun setLineaSuperior(line: Boolean) { lineaSuperior = line }

    /**
     * The first scheme with zero enganche sets lineaSuperior. Because it is never cleared here,
     * that scheme and every later one are added with true. Schemes added before it carry false.
     */
    fun addEsquema(v: EsquemasResumen)
    {
        if (v.enganche == 0.0)
        {
            if (soloUnaVez == 0)
            {
                lineaSuperior = true
                soloUnaVez++
            }
        }

        // Only these five values are copied into the list, together with the current marker.
        arrayEsquemas.add(EsquemasResumen(v.descuento, v.diferido, v.enganche, v.escrituracion, lineaSuperior))
    }

    fun colocarImagen(imageRef: ImagenRef?, imageView: ImageView?, context: Context?) {

        if (imageRef == null) {
            Log.e("imageRef", "imageRef es null")
            return
        }

        val idMedia = imageRef.idMedia
        if (idMedia == null) {
            Log.e("idMedia", "idMedia es null")
            return
        }

        // Revisar si está en BD, si está se carga de ahí, en caso contrario se consulta con Utilerias
        val realm: Realm = Realm.getDefaultInstance()
        val mediaBD = realm.where(MediaBD::class.java).equalTo("id", idMedia).findFirst()

        // A cached media record is loaded from its stored path, resized to 250x250 and
        // center-cropped. If imageView is null, nothing is drawn.
        if (mediaBD != null) {
            if (imageView != null) {
                Picasso.get().load(mediaBD.path).resize(250, 250).centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .into(imageView)
            }
        } else {
            val utilerias = Utilerias()

            // All three callbacks are empty, so the image view is not updated on this path.
            val callback: MyCallback = object : MyCallback {
                override fun getEstatusOK(estatus: Boolean) {
                }

                override fun getEstatus(estatus: Boolean, tag: TextView?) {
                }

                override fun getEstatusNoDatos(estatus: Boolean) {
                }
            }

            // context must be non-null whenever the media is not found in Realm.
            utilerias.readDataOK(callback, idMedia, context!!)

        }
    }

}
