/*
 * Fills the payment-plan summary inside one inflated LinearLayout with strings the caller has
 * already formatted. Each method looks up its TextViews by id within that layout and writes the
 * values without computing anything. The layout is the only state, so the methods can be called in
 * any order, and a repeated call overwrites the same labels. Some values are written to two labels
 * at once, so one figure shows in two places.
 */
package secciones.disponibilidad.cotizador3

import android.widget.LinearLayout
import android.widget.TextView

import mx.valrofen.R

/**
 * incudeFormaPago must contain every id looked up below; a missing id yields a null view, and the
 * text assignment on it then throws.
 */
class ResumenFormaPago (var incudeFormaPago: LinearLayout){

    fun agregarApartado(pctApartado:String){

        val lbl_pct_apartado = incudeFormaPago.findViewById<TextView>(R.id.lblPctApartado)
        lbl_pct_apartado.text = pctApartado
    }

    /**
     * pctEscrituracion and totalEscrituracion fill the escrituración labels, and the same total
     * also fills the escrituración monthly-payments label.
     */
    fun agregarFinales(precioFinal:String,precioM2final:String,pctEscrituracion:String,totalEscrituracion:String){
        val lblPrecioFinal = incudeFormaPago.findViewById<TextView>(R.id.lblPrecioFinal2)
        val lblPrecioM2Final = incudeFormaPago.findViewById<TextView>(R.id.lblPreciom2Fin)
        // This label's id comes from the origina module's resources
        val pct_escritura = incudeFormaPago.findViewById<TextView>(mx.valrofen.origina.R.id.lblEscrituracion)
        val totalEscrituracion_ = incudeFormaPago.findViewById<TextView>(R.id.lblTotalEscrituracion)
        val mensualidadesEscritura = incudeFormaPago.findViewById<TextView>(R.id.lblMensualidadesEscrituracion)
        lblPrecioFinal.text = precioFinal
        lblPrecioM2Final.text = precioM2final
        pct_escritura.text = pctEscrituracion
        totalEscrituracion_.text = totalEscrituracion
        mensualidadesEscritura.text = totalEscrituracion
    }

    /**
     * One total fills both apartado labels.
     */
    fun apartadoTotal(total:String){
        val lblApartado = incudeFormaPago.findViewById<TextView>(R.id.lblApartado)
        val lblApartadoTotal = incudeFormaPago.findViewById<TextView>(R.id.lblApartadoTotal)
        lblApartado.text = total
        lblApartadoTotal.text = total
    }

    /**
     * enganche goes only to txtEnganche, while mensualidad fills both the initial monthly-payment
     * label and the initial-deposit total label.
     */
    fun agregarDeposito(enganche:String,mensualidad:String){
        val txtEnganche = (incudeFormaPago.findViewById<TextView>(R.id.txtEnganche))
        val lblMensualidadPagoInicial = (incudeFormaPago.findViewById<TextView>(R.id.lblMensualidadPagoInicial))
        val lblFinDepositoInicial = (incudeFormaPago.findViewById<TextView>(R.id.lblTotalDepositoInicial))

        txtEnganche.text = enganche
        lblMensualidadPagoInicial.text = mensualidad
        lblFinDepositoInicial.text = mensualidad

    }

    fun agregarMensualidad(nomeses:String,pct:String,mensualidadMensualidad:String,total:String){

        val lblMensualidadMensualidad = (incudeFormaPago.findViewById<TextView>(R.id.lblMensualidadMensualidad))
        val txtMensualidad = (incudeFormaPago.findViewById<TextView>(R.id.txtMensualidad))
        val lblNoMeses = (incudeFormaPago.findViewById<TextView>(R.id.lblNoMeses))
        val totalMensualidad = (incudeFormaPago.findViewById<TextView>(R.id.totalMensualidad))

        totalMensualidad.text = total
        lblMensualidadMensualidad.text = mensualidadMensualidad
        txtMensualidad.text = pct
        lblNoMeses.text = nomeses

    }

    /**
     * c is a color int applied to both labels, but only inside the inner block after the amount is
     * written. Both parameters are non-null Strings, so both let blocks always run.
     */
    fun agregarVNA(cantidadVNA:String, pctAjuste:String, c: Int){
        val lblPctAjuste = (incudeFormaPago.findViewById<TextView>(R.id.lblPctAjuste))
        val lblCantidadVNA = (incudeFormaPago.findViewById<TextView>(R.id.lblCantidadVNA))

        pctAjuste?.let {
            lblPctAjuste.text = pctAjuste
            cantidadVNA?.let {
                lblCantidadVNA.text = cantidadVNA
                lblCantidadVNA.setTextColor(c)
                lblPctAjuste.setTextColor(c)
            }
        }
    }
}
