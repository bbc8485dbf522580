/*
 * Holds the detail record for one unit as a serializable set of mutable properties, extending
 * Unidad and overriding its id, name, active, deleted, order and status values. It has no logic:
 * every custom getter and setter only reads or writes its backing field, so each value is whatever
 * a caller last assigned.
 */
package modelo

import java.io.Serializable
import java.util.Date

/**
 * Because it implements Serializable, writing an instance fails if any non-null field's type, such
 * as Caracteristicas, Metrajes or CaracteristicasCRM, is not serializable.
 */
class UnidadDetalle : Serializable, Unidad() {
    override var id: String = ""
        get() = field
        set(value) {
            field = value
        }
    override var nombre: String = ""
        get() = field
        set(value) {
            field = value
        }
    override var activo: Boolean = false
        get() = field
        set(value) {
            field = value
        }
    override var eliminado: Boolean = false
        get() = field
        set(value) {
            field = value
        }
    override var orden: Int = 0
        get() = field
        set(value) {
            field = value
        }
    override var status: String = ""
        get() = field
        set(value) {
            field = value
        }

    var header = 0
        get() = field
        set(value) {
            field = value
        }
    var nombreProto = ""
        get() = field
        set(value) {
            field = value
        }
    var areaTotal = 0.0
        get() = field
        set(value) {
            field = value
        }
    var recamaras = 0
        get() = field
        set(value) {
            field = value
        }
    /**
     * Only this class can assign the delivery date, and nothing in it does, so it starts as null.
     */
    var fechaEntrega: Date? = null
        private set
    var idCRM: String? = null
        get() = field
        set(value) {
            field = value
        }
    var idDesarrollo = ""
        get() = field
        set(value) {
            field = value
        }
    var idCluster = ""
        get() = field
        set(value) {
            field = value
        }
    var precio = 0.0
        get() = field
        set(value) {
            field = value
        }
    /**
     * Like fechaEntrega, the setter is private, so the currency keeps its null default unless this
     * class sets it.
     */
    var divisa: String? = null
        private set
    var tipo = ""
        get() = field
        set(value) {
            field = value
        }
    var idPrototipo = ""
        get() = field
        set(value) {
            field = value
        }
    /**
     * These plain properties are nullable even though they start with non-null defaults, so
     * readers must still handle null after assignment.
     */
    var nombreComercial: String? = ""
    var sobreescribeCaracteristicas: Boolean? = false
    var sobreescribeMetrajes: Boolean? = false
    var caracteristicas: Caracteristicas? = null
    var metrajes: Metrajes? = null
    var idNivel: String? = null
    var mapeoNivel: String? = null
    var caracteristicasCRM: CaracteristicasCRM? = null
    var areaTerreno: Double? = 0.0

    var marcar: Int = 0
        get() = field
        set(value) {
            field = value
        }
}
