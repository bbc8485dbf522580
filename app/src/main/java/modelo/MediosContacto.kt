/*
 * Holds a nombre, empty by default, which AdapterMedioContacto shows per row.
 */
package modelo

class MediosContacto {
    var nombre: String = ""
}
