/*
 * Builds the quote screen for one unit. onCreate takes the development from DisponibilidadID's
 * static field and the cluster and unit position from the intent, resolves the unit's prototype,
 * and fills the labels with prices, delivery date, adviser and bank account. The payment schemes
 * go into arrayEsquemas and are shown through AdapterEsquemasTablet, and the first scheme is
 * expanded in the payment summary. The specifications come from the prototype's metrajes and
 * caracteristicas. Both buttons call generarPDF, which reads the lateinit fields that only
 * onCreate sets, so it can run only after onCreate.
 */
package secciones.disponibilidad

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.droidbond.loadingbutton.LoadingButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import modelo.ClusterDetalle
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.EsquemasResumen
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.DisponibilidadID
import secciones.disponibilidad.cotizacion.AdapterEspecificaciones
import secciones.disponibilidad.cotizacion.AdapterEsquemasTablet
import secciones.disponibilidad.cotizacion.CotizacionOriginaPDF
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.disponibilidad.cotizacion2.esquemasPago
import secciones.disponibilidad.cotizador3.ResumenFormaPago
import utilerias.DescargaMenu
import utilerias.Utilerias

/**
 * Cotizador "CotizadorOriginaID", abierto por btnCotizar de DisponibilidadID: la unidad positionUnidad
 * (unidades por clave) del cluster "desarrollo" con su prototipo, precios, fecha de entrega, esquemas de
 * pago, especificaciones, asesor y cuenta bancaria. Compartir y Enviar generan el PDF de
 * CotizacionOriginaPDF para el cliente escrito.
 */
class Cotizador : AppCompatActivity() {

    lateinit var desarrolloSeleccionado: DesarrolloDetalle
    lateinit var cluster: ClusterDetalle
    lateinit var unidadActual: UnidadDetalle
    lateinit var prototipo: Prototipo
    lateinit var adapterEsquemas: AdapterEsquemasTablet
    lateinit var adapterEspecificaciones: AdapterEspecificaciones
    lateinit var txtNombreCte: EditText
    lateinit var txtTelefonoCte: EditText
    lateinit var txtCorreoCte: EditText
    lateinit var btnEnviarCorreo: LoadingButton
    var arrayEsquemas = ArrayList<EsquemasResumen>()
    var precioLista = 0.0
    /**
     * Stays 0 when the unit, the cluster and the development all lack a delivery date. The schemes
     * adapter and the summary then work with zero months.
     */
    var totalMeses = 0
    /**
     * Read from Utilerias the first time a label or the PDF needs it, then reused for the life of
     * the screen.
     */
    private val asesor by lazy { Utilerias().obtenerInfoVendedor(this) }
    /**
     * Starts as an empty CuentaBancaria, so the labels and the PDF get its default values when the
     * cluster has no accounts.
     */
    private var cuenta = CuentaBancaria()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cotizador)
        txtNombreCte = findViewById(R.id.txtNombreCte)
        txtTelefonoCte = findViewById(R.id.txtTelefonoCte)
        txtCorreoCte = findViewById(R.id.txtCorreoCte)
        btnEnviarCorreo = findViewById(R.id.btnEnviarCorreo)

        // The !! makes the screen fail at once if DisponibilidadID has not stored a development
        // before starting this activity.
        desarrolloSeleccionado = DisponibilidadID.desarrolloDetalleEstatico!!
        cluster = intent.getSerializableExtra("desarrollo") as ClusterDetalle
        // Same order as DisponibilidadID's positionUnidad: the cluster's units sorted by key.
        unidadActual = cluster.unidades!!.entries.sortedBy { it.key }[intent.getIntExtra("positionUnidad", 0)].value
        // Throws if the cluster has no prototype under the unit's idPrototipo.
        prototipo = cluster.prototipos!![unidadActual.idPrototipo]!!
        // Every scheme and the summary start from this sum. For example, a unit price of 200,000
        // plus a prototype price of 1,800,000 gives 2,000,000.
        precioLista = unidadActual.precio + prototipo.precio
        // When the cluster has several accounts, the last value in the map's iteration order is
        // the one used.
        cluster.cuentasBancarias?.values?.lastOrNull()?.let { cuenta = it }

        texto(R.id.lblDpto, unidadActual.nombreComercial ?: unidadActual.nombre)
        texto(R.id.lblNombrePrototipo, prototipo.nombreComercial ?: prototipo.nombre)
        texto(R.id.lblPrecioLista, precio(precioLista))
        texto(R.id.lblPrecioFinal, precio(precioLista))
        // The unit's delivery date, else the cluster's, else the development's, as in Cotizacion2.
        (unidadActual.fechaEntrega ?: cluster.fecha_entrega ?: desarrolloSeleccionado.fecha_entrega)?.let {
            texto(R.id.lblFechaEntrega, SimpleDateFormat("MMMM yyyy", Locale("es")).format(it))
            // DiferenciaMes in month mode counts from today. For example, from 15 March to 10 June
            // is 3 months, minus 1 because day 10 comes before day 15, so 2. A date already past
            // gives a negative count.
            totalMeses = DiferenciaMes().getDiffDates(Date(), it, 1).toInt()
        }
        texto(R.id.lblNombreAsesor, asesor.nombre)
        texto(R.id.lblCelAsesor, asesor.celular)
        texto(R.id.lblCorreoAsesor, asesor.email)
        texto(R.id.lblTitular, cuenta.titular)
        texto(R.id.lblReferencia, cuenta.referencia)
        texto(R.id.lblBanco, cuenta.banco)
        texto(R.id.lblClabe, cuenta.clabe)

        // The lambda receives the schemes one at a time and appends them in that order, so the
        // first one produced is the one summarized below.
        esquemasPago(desarrolloSeleccionado, cluster, unidadActual, precioLista) { arrayEsquemas.add(it) }
        adapterEsquemas = AdapterEsquemasTablet(arrayEsquemas, applicationContext, precioLista, totalMeses, precioLista,
            cluster.engancheCero, cluster.mensualidadesCero, resources.displayMetrics)
        lista(R.id.recyclerEsquemas, adapterEsquemas)
        // With no schemes, the payment summary is left unfilled.
        arrayEsquemas.firstOrNull()?.let { resumenFormaPago(it) }

        // Especificaciones: the prototype's metrajes then its caracteristicas, with icons when the icon package is there.
        prototipo.metrajes?.context = this
        prototipo.caracteristicas?.context = this
        // Metrajes come first, then caracteristicas; a missing group adds nothing.
        var especificaciones = prototipo.metrajes?.arrayListMetrajes.orEmpty() + prototipo.caracteristicas?.arrayListCaracteristicas.orEmpty()
        val bandera = DescargaMenu().obtenerAssetsBandera(this)
        // Icons are added only when obtenerAssetsBandera returns a non-empty value; otherwise the
        // rows show text only.
        if (bandera.isNotEmpty()) especificaciones = DescargaMenu().agregarIconosPrototipo(especificaciones, this, bandera)
        adapterEspecificaciones = AdapterEspecificaciones(especificaciones, this)
        lista(R.id.recyclerEspecificaciones, adapterEspecificaciones)

        findViewById<LoadingButton>(R.id.btnCompartir).setOnClickListener { generarPDF(true) }
        btnEnviarCorreo.setOnClickListener { generarPDF(false) }
    }

    /** The first scheme's payment: the apartado (the $50,000.00 deposit the PDF's text names), enganche, deferred months and escrituración on its final price. */
    private fun resumenFormaPago(esquema: EsquemasResumen) = with(ResumenFormaPago(findViewById(R.id.incudeFormaPago))) {
        // Example: a list price of 2,000,000 with a 5% discount gives 1,900,000. The apartado is
        // then 50,000 × 100 / 1,900,000 ≈ 2.6%. An enganche of 20% is 380,000. A diferido of 30%
        // is 570,000, which over 12 months is 47,500 a month. maxOf keeps the divisor at least 1
        // when totalMeses is 0 or negative.
        val precioFinal = precioLista - precioLista * esquema.descuento / 100
        val apartado = 50000.0
        agregarApartado(pct(apartado * 100 / precioFinal))
        apartadoTotal(precio(apartado))
        agregarDeposito(pct(esquema.enganche), precio(precioFinal * esquema.enganche / 100))
        agregarMensualidad("$totalMeses", pct(esquema.diferido), precio(precioFinal * esquema.diferido / 100 / maxOf(totalMeses, 1)),
            precio(precioFinal * esquema.diferido / 100))
        // Price per unit of area is shown only when the prototype has metrajes with an areaTotal;
        // otherwise the field is an empty string.
        agregarFinales(precio(precioFinal), prototipo.metrajes?.areaTotal?.let { precio(precioFinal / it) } ?: "",
            pct(esquema.escrituracion), precio(precioFinal * esquema.escrituracion / 100))
    }

    /**
     * compartir is true for the share button and false for the send button. The client name and
     * the list price are each passed twice. The delivery date is the label's current text, so it
     * is whatever onCreate formatted into it, or the layout's default if no date was found.
     */
    private fun generarPDF(compartir: Boolean) = CotizacionOriginaPDF().generarPDF(compartir, applicationContext, this,
        txtNombreCte.text.toString(), desarrolloSeleccionado.imagenesCotizacion, desarrolloSeleccionado.nombre, asesor, cuenta, adapterEsquemas,
        cluster.nombre ?: "", unidadActual.nombre, txtNombreCte.text.toString(), txtTelefonoCte.text.toString(), txtCorreoCte.text.toString(),
        precio(precioLista), precio(precioLista), findViewById<TextView>(R.id.lblFechaEntrega).text.toString(), null, prototipo,
        desarrolloSeleccionado, adapterEspecificaciones, btnEnviarCorreo, unidadActual, resources.displayMetrics.density,
        Utilerias().isTabletDevice(this), totalMeses, desarrolloSeleccionado.configuracionesCotizador?.diasVigencia)

    private fun texto(id: Int, valor: String?) { findViewById<TextView>(id).text = valor }

    private fun lista(id: Int, adapter: RecyclerView.Adapter<*>) = findViewById<RecyclerView>(id).let {
        it.layoutManager = LinearLayoutManager(this)
        it.adapter = adapter
    }

    /**
     * Formats an amount with the unit's currency and the development's currency through Utilerias.
     */
    private fun precio(valor: Double) = Utilerias().obtenerDivisa(unidadActual.divisa, valor, desarrolloSeleccionado.divisa)

    /**
     * One decimal plus a percent sign, in the default locale; for example, 2.63 becomes "2.6%".
     */
    private fun pct(valor: Double) = String.format("%.1f%%", valor)
}
