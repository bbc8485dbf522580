/*
 * Gathers what one quotation document shows: development and unit details, customer and adviser
 * contacts, bank data, prototype info, InfoDpto rows and a tablet payment-scheme adapter. Prices,
 * dates and measurements are held as Strings.
 */
package modelo

import java.util.ArrayList

import secciones.disponibilidad.cotizacion.AdapterEsquemasTablet

class CotizacionMRE {

    constructor()

    var imagenCotizacion: ImagenCotizacion?= null

    var imagenProto: ImagenRef?= null
    var imagen2: ImagenRef?= null

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var logoDesarrollo: ImagenRef

    var desarrollo: String = ""
    var torre: String = ""
    var departamento: String = ""
    var fechaEntrega: String = ""
    var precioLista: String = ""

    var nombreCte: String = ""
    var correoCte: String = ""
    var telCte: String = ""


    var nombreAsesor: String = ""
    var telefonoAsesor: String = ""
    var correoAsesor: String = ""

    var referencia: String = ""
    var banco: String = ""
    var clabe: String = ""
    var titular: String = ""

    var nombreProto: String = ""
    var metrosProto: String = ""

    var arrayEspecificaciones: ArrayList<InfoDpto> = arrayListOf()

    /**
     * Holds a UI adapter, which ties this model to the cotizacion screen package.
     */
    var adapterEsquemas: AdapterEsquemasTablet?= null

}
