/*
 * Binds each payment-scheme summary to a row showing its percentages, its discount and peso
 * amounts. The amounts come from the constructor's prices and month count. onBindViewHolder takes
 * a zero-down path based on precioLista when enganche is 0 and mostrarEngancheCero is set.
 * Otherwise it splits precio by the scheme's percentages. The divider follows lineaSuperior, but
 * on the second path mostrarMensualidadCero lets contadorMensualidad override it. That field keeps
 * its state across binds.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.text.NumberFormat

import modelo.EsquemasResumen

import mx.valrofen.R

import utilerias.Utilerias

class AdapterEsquemasTablet(var items: List<EsquemasResumen>, var applicationContext: Context, var precio:Double, var totalMeses:Int,var precioLista:Double,var mostrarEngancheCero:Boolean,var mostrarMensualidadCero:Boolean, var metrica: DisplayMetrics) : RecyclerView.Adapter<AdapterEsquemasTablet.ViewHolder>() {
    /**
     * Holds the most recently created holder; each call to onCreateViewHolder replaces it.
     */
    lateinit var viewHolder: ViewHolder
    /**
     * The position plus 1 of the "$0" monthly row that shows the divider; 0 until one has shown it.
     */
    var contadorMensualidad=0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_esquemas_tablet, parent, false)
        viewHolder = ViewHolder(v)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.lblEsquemas.text =
                item.enganche.toString() +"% - "+item.diferido+"% - "+item.escrituracion+"%"
        holder.lblDescuento.text = item.descuento.toString() +"%"
        // Groups thousands and shows no decimals, so 47500.4 renders as 47,500.
        val formatter: NumberFormat = DecimalFormat("#,###")
        // Text shrinks only on non-tablet screens with density 3.0 or more; on other screens the
        // layout's sizes stay.
        if(!Utilerias().isTabletDevice(applicationContext)){
            if(metrica.density>=3.0){
                holder.lblEsquemas.textSize=8.0f
                holder.lblDescuento.textSize=10.0f
                holder.lblDiferido.textSize=10.0f
                holder.lblPrecioFinal.textSize=10.0f
                holder.lblEscrituracion.textSize=10.0f
                holder.lblEnganche.textSize=10.0f
                holder.lblMensualidades.textSize=10.0f
            }
        }
        // With no months the monthly column is hidden for every row, though either branch below
        // still rewrites its text.
        if(totalMeses<=0) {
            holder.lblMensualidades.visibility=View.GONE
            holder.lblMensualidades.text = applicationContext.resources.getString(R.string.mensaje_na)
        }
        if(item.lineaSuperior){
            holder.divider.visibility=View.VISIBLE
        }
        else{
            holder.divider.visibility=View.GONE
        }
        if(item.enganche==0.0&&mostrarEngancheCero){
            // Sin enganche: 50000 se descuentan del diferido y el resto se reparte en totalMeses+1 pagos
            var PrecioFinal=precioLista-(precioLista*item.descuento/100)
            Log.e("enganche",formatter.format(PrecioFinal)+"   "+item.diferido.toString()+" / 100 / ("+(totalMeses+1)+")")
            // Example: precioLista 1,000,000 with descuento 10 gives 900,000, and diferido 50
            // gives 450,000 − 50,000 = 400,000 for lblDiferido. With totalMeses 3, each of the 4
            // parts is 100,000, so lblEnganche shows 150,000 and lblMensualidades shows 100,000.
            var costoMensual=(PrecioFinal*item.diferido/100)-50000
            holder.lblDiferido.text = "$"+formatter.format(costoMensual)+"**"
            costoMensual=costoMensual/(totalMeses+1)
            Log.e("costoMensual",costoMensual.toString())
            holder.lblEnganche.text = "$"+formatter.format(costoMensual+50000)+" *"
            holder.lblMensualidades.text = "$"+formatter.format(costoMensual)
            holder.lblPrecioFinal.text = "$"+formatter.format(PrecioFinal)
            costoMensual=(PrecioFinal*item.escrituracion/100)
            holder.lblEscrituracion.text = "$"+formatter.format(costoMensual)
        }
        else{
            // This path uses precio, not precioLista. For example, precio 2,000,000 with descuento
            // 5 gives 1,900,000, diferido 30 gives 570,000, and over totalMeses 12 that is 47,500
            // a month.
            val PrecioFinal=precio-(precio*item.descuento/100)
            holder.lblPrecioFinal.text = "$"+formatter.format(PrecioFinal)
            var costoMensual=(PrecioFinal*item.escrituracion/100)
            holder.lblEscrituracion.text = "$"+formatter.format(costoMensual)
            costoMensual=(PrecioFinal*item.diferido/100)
            costoMensual=costoMensual/(totalMeses)
            Log.e("costoMensual",costoMensual.toString())
            holder.lblDiferido.text = "$"+formatter.format(PrecioFinal*item.diferido/100)
            holder.lblEnganche.text = "$"+formatter.format(PrecioFinal*item.enganche/100)
            // With zero months the N/A string replaces the formatted quotient.
            if(totalMeses==0){

                holder.lblMensualidades.text = applicationContext.resources.getString(R.string.mensaje_na)
            }
            else {
                holder.lblMensualidades.text = "$" + formatter.format(costoMensual)
            }
            if(mostrarMensualidadCero){
                // The divider goes only on the first bound row whose monthly amount formats as
                // "$0", and the same position keeps it when rebound. Every other row hides the
                // divider, which overrides the lineaSuperior setting made above.
                if(holder.lblMensualidades.text.equals("$0")&&(contadorMensualidad==0||contadorMensualidad==position+1)){
                    holder.divider.visibility=View.VISIBLE
                    contadorMensualidad=position+1
                }
                else{
                    holder.divider.visibility=View.GONE
                }
            }
        }

    }
    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var lblEsquemas: TextView = vista.findViewById<TextView>(R.id.lblEsquemas)
        var lblDescuento: TextView = vista.findViewById<TextView>(R.id.lblDescuento)
        var lblPrecioFinal: TextView = vista.findViewById<TextView>(R.id.lblPrecioFinal)
        var lblEnganche: TextView = vista.findViewById<TextView>(R.id.lblEnganche)
        var lblDiferido: TextView = vista.findViewById<TextView>(R.id.lblDiferido)
        var lblEscrituracion: TextView = vista.findViewById<TextView>(R.id.lblEscrituracion)
        var lblMensualidades: TextView = vista.findViewById<TextView>(R.id.lblMensualidades)
        var divider: View = vista.findViewById<View>(R.id.divider)
    }
}
