/*
 * Records one quotation held locally: adviser, unit, candidate contact, price and payment schemes.
 * fechaAlta is a Firebase Timestamp, and it and esquemasPago start null.
 */
package modelo

import com.google.firebase.Timestamp

class CotizacionLocal {
    var idAsesor: String = ""
    var idUnidad: String = ""
    var precioCotizacion: Double = 0.0
    var esquemasPago: Map<String,EsquemasResumen>?=null
    var fechaAlta: Timestamp? = null
    var nombreCandidato: String = ""
    var nombreCluster: String = ""
    var nombreUnidad: String = ""
    var telefonoCandidato: String = ""
    var correoCandidato: String = ""
    var currencyCode: String = ""
}
