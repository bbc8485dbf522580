/*
 * Pairs an index of additional levels, readable only through getNiveles_idx, with a public
 * prototype index.
 */
package modelo

import java.io.Serializable

class ExtAdicionalesIndice : Serializable {
    private var niveles_idx: Map<String, NivelAdicionalResumen>? = null
    var prototipos_idx: Map<String, PrototipoAdicionales>? = null

    fun getNiveles_idx() : Map<String, NivelAdicionalResumen>? {
        return niveles_idx
    }
}
