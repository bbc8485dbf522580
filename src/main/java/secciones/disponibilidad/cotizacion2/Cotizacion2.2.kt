package secciones.disponibilidad.cotizacion2

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import modelo.Asesor
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.InfoDpto
import modelo.Prototipo
import mx.valrofen.R
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.VistaNivel
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeController
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    var positionCluster: Int = 0
    var positionUnidad: Int = 0

    lateinit var desarrolloSeleccionado: DesarrolloDetalle
    lateinit var prototipo: Prototipo
    var cuentaBancaria: CuentaBancaria? = null

    var arrayEspecificaciones = ArrayList<InfoDpto>()

    var seleccionarDpto: Int = 0

    var precioFinal: Double = 0.0
    var precioLista: Double = 0.0

    lateinit var txtHEsquema: TextView
    lateinit var txtHDescuentos: TextView
    lateinit var txtHPrecioFinal: TextView
    lateinit var txtHEnganche: TextView
    lateinit var txtHDiferido: TextView
    lateinit var txtHEscritura: TextView
    lateinit var lblFechaEntrega: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var lblPrecioFinal: TextView
    lateinit var lblMensualidades: TextView

    lateinit var lblDesarrollo: TextView
    lateinit var recyclerEsquemas: RecyclerView
    lateinit var swipeController: SwipeController
    lateinit var lblAviso: TextView

    lateinit var vmZoom :VistaNivel
    internal var escalaImgMap :Double = 0.0
    internal var screenHeigh :Double = 0.0//screen height

    lateinit var txtTelefonoCte: EditText
    lateinit var mapeoVistaNivel : LinearLayout

    lateinit var v1: EditText
    lateinit var v2: EditText

    var listaAsesores = ArrayList<Asesor>()
    var idioma: String? = "es"

    /**
     * Reads desarrolloSeleccionado and assigns several lateinit views, so it must run after the
     * layout is set and the development is assigned, or the lateinit access throws.
     */
    private fun cargarFuentes(){

        var lblA = findViewById<TextView>(R.id.textView4)
        var lblB = findViewById<TextView>(R.id.textView7)
        var lblC = findViewById<TextView>(R.id.textView5)
        var lblD = findViewById<TextView>(R.id.textView9)
        var lblE = findViewById<TextView>(R.id.textView8)
        var lblF = findViewById<TextView>(R.id.textView6)
        var lblG = findViewById<TextView>(R.id.textView10)

        lblFechaEntrega = findViewById(R.id.lblFechaEntrega)
        lblPrecioLista = findViewById(R.id.lblPrecioLista)
        // This id, like lblMensualidades, is resolved from mx.valrofen.origina.R instead of
        // the local R.
        lblPrecioFinal = findViewById(mx.valrofen.origina.R.id.lblPrecioFinal)
        lblAviso = findViewById(R.id.textView46)

        var lblB1 = findViewById<TextView>(R.id.textView11)
        var lblB2 = findViewById<TextView>(R.id.textView12)
        var lblB3 = findViewById<TextView>(R.id.textView13)
        var lblB4 = findViewById<TextView>(R.id.textView16)

        txtHEsquema = findViewById(R.id.textView17)
        txtHDescuentos = findViewById(R.id.textView18)
        txtHPrecioFinal = findViewById(R.id.textView23)
        txtHEnganche = findViewById(R.id.textView19)
        txtHDiferido = findViewById(R.id.textView22)
        lblMensualidades = findViewById(mx.valrofen.origina.R.id.lblMensualidades)
        txtHEscritura = findViewById(R.id.textView21)

        var vecTxtA = ArrayList<TextView>()
        vecTxtA.add(lblA)
        vecTxtA.add(lblB)
        vecTxtA.add(lblC)
        vecTxtA.add(lblD)
        vecTxtA.add(lblE)
        vecTxtA.add(lblF)
        vecTxtA.add(lblG)
        vecTxtA.add(lblFechaEntrega)
        vecTxtA.add(lblPrecioLista)
        vecTxtA.add(lblPrecioFinal)
        vecTxtA.add(lblB1)
        vecTxtA.add(lblB2)
        vecTxtA.add(lblB3)

        Utilerias().setTipoLetra(vecTxtA, "montserrat-light.ttf", applicationContext)
        // The list is reused for the second font; clearing it keeps these labels from being set
        // again to Noteworthy.
        vecTxtA.clear()

        vecTxtA.add(lblB4)
        vecTxtA.add(txtHEsquema)
        vecTxtA.add(txtHDescuentos)
        vecTxtA.add(txtHPrecioFinal)
        vecTxtA.add(txtHEnganche)
        vecTxtA.add(txtHDiferido)
        vecTxtA.add(lblMensualidades)
        vecTxtA.add(txtHEscritura)
        Utilerias().setTipoLetra(vecTxtA, "Noteworthy-Lt.ttf", applicationContext)

        vecTxtA.clear()


        // These faces come from assets, so a renamed or missing file fails here at runtime.
        var t = Typeface.createFromAsset(assets, "montserrat-light.ttf")
        var tB = Typeface.createFromAsset(assets, "montserrat-boldok.ttf")

        val aviso1 = getString(R.string.cotizador_aviso_1)
        val aviso2 = getString(R.string.cotizador_aviso_2)
        val aviso3 = getString(R.string.cotizador_aviso_3)
        val aviso4 = getString(R.string.cotizador_aviso_4)

        // Each span covers its whole string, so the notice alternates light and bold pieces: 1 and
        // 3 light, 2 and 4 bold.
        val LoremIpsum = SpannableString(aviso1)
        LoremIpsum.setSpan(CustomTypefaceSpan("", t),
            0,
            aviso1.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val LoremIpsum2 = SpannableString(aviso2)
        LoremIpsum2.setSpan(CustomTypefaceSpan("", tB),
            0,
            aviso2.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val LoremIpsum3 = SpannableString(aviso3)
        LoremIpsum3.setSpan(CustomTypefaceSpan("", t),
            0,
            aviso3.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val LoremIpsum4 = SpannableString(aviso4)
        LoremIpsum4.setSpan(CustomTypefaceSpan("", tB),
            0,
            aviso4.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        var textoPie: String? = null
        // Only "es" picks the "español" footer; any other value, null included, picks "ingles".
        if(idioma == "es"){
            // A missing configuration, footer map or language key leaves textoPie null, which
            // selects the default notice below.
            textoPie =  desarrolloSeleccionado.configuracionesCotizador?.piePagina?.get("español")?.texto
        }else{
            textoPie =  desarrolloSeleccionado.configuracionesCotizador?.piePagina?.get("ingles")?.texto
        }

        // Without a configured footer, fall back to the default notice built from the four spans
        val textoFinal = if(textoPie == null){
            // TextUtils.concat keeps the spans, which a plain String join would drop.
            TextUtils.concat(LoremIpsum," ", LoremIpsum2," ", LoremIpsum3," ", LoremIpsum4)
        }else{
            // Configured footers store line breaks as the two characters backslash and n; this
            // turns each pair into a real newline, so "A\\nB" shows on two lines.
            textoPie?.replace("\\n","\n")
        }

        lblAviso.text = textoFinal
    }
}
