/*
 * Fills AdapterEsquemasTablet rows with the amounts of each payment scheme. Every EsquemasResumen
 * supplies enganche, diferido and escrituracion percentages plus a discount, and onBindViewHolder
 * turns them into amounts formatted as "#,###". A zero-enganche scheme with mostrarEngancheCero is
 * computed from precioLista with a special split; the others use precio. contadorMensualidad is
 * kept across binds to mark which row shows the divider for a "$0" monthly payment.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.text.NumberFormat

import modelo.EsquemasResumen

import mx.valrofen.R

/** Esquemas de pago del cotizador de estacionamientos (mismas cuentas que AdapterEsquemasTablet, sin ajuste de pantalla). */
class AdapterEsquemas(var items: List<EsquemasResumen>, var applicationContext: Context, var precio: Double, var totalMeses: Int, var precioLista: Double, var mostrarEngancheCero: Boolean, var mostrarMensualidadCero: Boolean) : RecyclerView.Adapter<AdapterEsquemasTablet.ViewHolder>() {
    /**
     * Starts at 0 and becomes position + 1 of the first bound row whose monthly payment reads
     * "$0". Later binds compare against it, and it is never reset, so the result depends on bind
     * order.
     */
    var contadorMensualidad = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AdapterEsquemasTablet.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_esquemas_tablet, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AdapterEsquemasTablet.ViewHolder, position: Int) {
        val item = items[position]
        holder.lblEsquemas.text = item.enganche.toString() + "% - " + item.diferido + "% - " + item.escrituracion + "%"
        holder.lblDescuento.text = item.descuento.toString() + "%"
        // "#,###" shows whole amounts with grouping; for example, 1,234,567.8 becomes "1,234,568".
        val formatter: NumberFormat = DecimalFormat("#,###")
        // With zero or negative months, the monthly label is hidden.
        if (totalMeses <= 0) holder.lblMensualidades.visibility = View.GONE
        holder.divider.visibility = if (item.lineaSuperior) View.VISIBLE else View.GONE
        if (item.enganche == 0.0 && mostrarEngancheCero) {
            // Sin enganche: 50000 se descuentan del diferido y el resto se reparte en totalMeses+1 pagos
            val precioFinal = precioLista - (precioLista * item.descuento / 100)
            // Example: list price 1,000,000, no discount, diferido 80%, 11 months. The diferido
            // minus 50,000 is 750,000, which over 12 payments is 62,500 each. The enganche label
            // shows 112,500 and the diferido label 750,000.
            val costoMensual = ((precioFinal * item.diferido / 100) - 50000) / (totalMeses + 1)
            holder.lblDiferido.text = "$" + formatter.format(precioFinal * item.diferido / 100 - 50000) + "**"
            holder.lblEnganche.text = "$" + formatter.format(costoMensual + 50000) + " *"
            holder.lblMensualidades.text = "$" + formatter.format(costoMensual)
            holder.lblPrecioFinal.text = "$" + formatter.format(precioFinal)
            holder.lblEscrituracion.text = "$" + formatter.format(precioFinal * item.escrituracion / 100)
        } else {
            val precioFinal = precio - (precio * item.descuento / 100)
            holder.lblPrecioFinal.text = "$" + formatter.format(precioFinal)
            holder.lblEscrituracion.text = "$" + formatter.format(precioFinal * item.escrituracion / 100)
            holder.lblDiferido.text = "$" + formatter.format(precioFinal * item.diferido / 100)
            holder.lblEnganche.text = "$" + formatter.format(precioFinal * item.enganche / 100)
            // Zero months shows the N/A string instead of dividing by zero.
            holder.lblMensualidades.text = if (totalMeses == 0) applicationContext.resources.getString(R.string.mensaje_na)
                else "$" + formatter.format(precioFinal * item.diferido / 100 / totalMeses)
            if (mostrarMensualidadCero) {
                // Matches only when the formatted monthly amount is exactly "$0", meaning the
                // diferido share rounds to zero pesos.
                if (holder.lblMensualidades.text.equals("$0") && (contadorMensualidad == 0 || contadorMensualidad == position + 1)) {
                    holder.divider.visibility = View.VISIBLE
                    contadorMensualidad = position + 1
                } else holder.divider.visibility = View.GONE
            }
        }
    }
}
