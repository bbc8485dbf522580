/*
 * A bank account's holder, bank, clabe and reference, all nullable.
 */
package modelo

import java.io.Serializable

class CuentaBancaria : Serializable {
    var titular: String? = null
    var banco: String? = null
    var clabe: String? = null
    var referencia: String? = null
}
