/*
 * Carries a unit's money, date and area figures as public, mutable, Serializable properties, built
 * through the empty constructor.
 */
package modelo

import java.io.Serializable
import java.util.Date

class CaracteristicasCRM : Serializable {
    /**
     * Each Double is nullable but starts at 0.0, so callers must handle both null and zero.
     */
    var apartado: Double? = 0.0
    var cajonesEstacionamiento: String? = null
    var codigoUnidad: String? = null
    var engancheFirma: Double? = 0.0
    /**
     * Unlike the numbers, fechaEscrituracion starts null.
     */
    var fechaEscrituracion: Date?=null
    var precioPreventa: Double? = 0.0
    var sociedad: String? = null
    var tasaDescuento: Double? = 0.0

    var acabados: Double? = 0.0
    var fondoEquipamiento: Double? = 0.0
    var fondoGarantia: Double? = 0.0
    var cuotaMantenimiento: Double? = 0.0

    var areaTerreno: Double? = 0.0
    var areaExcedente: Double? = 0.0

    constructor()
}
