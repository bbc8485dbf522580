/*
 * Renders a list of payment schemes, one row per EsquemasResumen, and turns each scheme's
 * percentages into currency amounts based on the shared precio. onCreateViewHolder inflates a row
 * and applies one font to its seven labels. onBindViewHolder then computes the discounted price,
 * the enganche, diferido and escrituracion amounts, and the monthly figure. When totalMeses is
 * below 1, the row's weights are changed so the monthly column collapses.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import modelo.EsquemasResumen

import mx.valrofen.R

import utilerias.Utilerias

/**
 * The init block copies the constructor arguments into the mutable properties declared below.
 * precio is a property directly and is the base price for every row.
 */
class AdapterEsquemasCorasol(
    items: List<EsquemasResumen>,
    applicationContext: Context,
    var precio: Double,
    totalMeses: Int,
    precioLista: Double,
    size: Int
) : RecyclerView.Adapter<AdapterEsquemasCorasol.ViewHolder>() {

    var totalMeses = 0
    var precioLista = 0.0
    var size = 16
    var items: List<EsquemasResumen>? = null
    lateinit var applicationContext: Context
    lateinit var viewHolder: ViewHolder

    init {
        this.items = items
        this.applicationContext = applicationContext
        this.totalMeses = totalMeses
        this.precioLista = precioLista
        this.size = size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_esquemas_corasol, parent, false)
        // This field is overwritten on each inflation, so it only ever refers to the most recently
        // created holder.
        viewHolder = ViewHolder(view)
        val txtViews = ArrayList<TextView>()
        txtViews.add(viewHolder.lblEscrituracion)
        txtViews.add(viewHolder.lblDescuento)
        txtViews.add(viewHolder.lblDiferido)
        txtViews.add(viewHolder.lblEnganche)
        txtViews.add(viewHolder.lblEsquemas)
        txtViews.add(viewHolder.lblMensualidades)
        txtViews.add(viewHolder.lblPrecioFinal)
        val utilerias = Utilerias()
        utilerias.setTipoLetra(txtViews, "Montserrat-Regular.ttf", applicationContext)
        return viewHolder
    }

    override fun getItemCount(): Int {
        // This throws if items has been set to null after construction.
        return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val esquema = items?.get(position)
        holder.lblEsquemas.text =
            "" + esquema?.enganche + "% - " + esquema?.diferido + "% - " + esquema?.escrituracion + '%'
        holder.lblDescuento.text = "" + esquema?.descuento + '%'
        // The pattern groups thousands and shows no decimals, so amounts are rounded to whole
        // units.
        val formato = DecimalFormat("#,###")
        val prePrecio = precio
        val preDescuento = esquema!!.descuento
        // The discount applies to precio, and every later amount is a percentage of the discounted
        // finalP. For example, precio 1,000,000 with descuento 5 gives preDes 50,000 and finalP
        // 950,000, so escrituracion 10 gives 95,000.
        val preDes = (preDescuento * prePrecio) / 100
        val finalP = prePrecio - preDes
        holder.lblPrecioFinal.text = "\$" + formato.format(finalP)
        val escri = ((esquema.escrituracion * finalP) / 100)
        holder.lblEscrituracion.text = "\$" + formato.format(escri)
        val diferidoTotalFinal = ((esquema.diferido * finalP) / 100)
        // The diferido amount is spread evenly over totalMeses. For example, 30% of 950,000 is
        // 285,000, which over 12 months gives 23,750.
        val mensualidadesFin = diferidoTotalFinal / totalMeses
        // Adjust the column widths when there are no monthly payments
        if (totalMeses < 1) {
            // Width 0 with weight 0.16 lets the LinearLayout share the row equally among the six
            // visible columns.
            holder.lblEsquemas.layoutParams = layoutParamsWeight(32, 0.16f)
            holder.lblDescuento.layoutParams = layoutParamsWeight(32, 0.16f)
            holder.lblPrecioFinal.layoutParams = layoutParamsWeight(32, 0.16f)
            holder.lblEnganche.layoutParams = layoutParamsWeight(32, 0.16f)
            holder.lblDiferido.layoutParams = layoutParamsWeight(32, 0.16f)
            holder.lblEscrituracion.layoutParams = layoutParamsWeight(32, 0.16f)
            // Zero width and zero weight collapse this column, as in the header; the others share
            // the row equally.
            holder.lblMensualidades.layoutParams = layoutParamsWeight(32, 0.0f)
        }
        holder.lblDiferido.text = "\$" + formato.format(diferidoTotalFinal)
        val enganche = ((esquema.enganche * finalP) / 100)
        holder.lblEnganche.text = "\$" + formato.format(enganche)
        holder.lblMensualidades.text = "\$" + formato.format(mensualidadesFin)
    }

    /**
     * Looks up the seven labels once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {

        var lblEsquemas: TextView = vista.findViewById<TextView>(R.id.lblEsquemas)
        var lblDescuento: TextView = vista.findViewById<TextView>(R.id.lblDescuento)
        var lblPrecioFinal: TextView = vista.findViewById<TextView>(R.id.lblPrecioFinal)
        var lblEnganche: TextView = vista.findViewById<TextView>(R.id.lblEnganche)
        var lblDiferido: TextView = vista.findViewById<TextView>(R.id.lblDiferido)
        var lblEscrituracion: TextView = vista.findViewById<TextView>(R.id.lblEscrituracion)
        var lblMensualidades: TextView = vista.findViewById<TextView>(R.id.lblMensualidades)
    }
    /**
     * The height is in pixels and the width is 0, so the parent LinearLayout sets the width from
     * the weight.
     */
    fun layoutParamsWeight(height:Int, weight:Float) :LinearLayout.LayoutParams{
        return LinearLayout.LayoutParams(0, height, weight)
    }
}
