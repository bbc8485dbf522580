/*
 * Full detail of a tower (cluster): its delivery date, sales flags such as engancheCero and
 * mensualidadesCero, and keyed maps of prototypes, units, facades, levels, galleries, bank
 * accounts and parking. ConfigCluster holds its editing options.
 */
package modelo

import java.io.Serializable
import java.util.Date

class ClusterDetalle : Serializable {
    var id: String = ""
    var idDesarrollo: String? = null
    var nombre: String? = null
    var fecha_entrega: Date? = null
    var config: ConfigCluster? = null
    var opcionalesActivados: Boolean = false
    var engancheCero: Boolean = false
    var mensualidadesCero: Boolean = false
    /**
     * Every map defaults to null rather than empty, so a reader must handle null before iterating.
     */
    var prototipos: Map<String, Prototipo>? = null
    var unidades: Map<String, UnidadDetalle>? = null
    var fachadas: Map<String, Fachada>? = null
    var niveles: Map<String, Nivel>? = null
    var nivelesTipoMapeo: Map<String, NivelTipoMapeo>? = null
    var galeriasMini: Map<String, Galeria>? = null
    var cuentasBancarias: Map<String, CuentaBancaria>? = null
    var prototiposEstacionamiento: Map<String, Prototipo>? = null
    var nivelesEstacionamientos: Map<String, Fachada>? = null
    var unidadesEstacionamiento: Map<String, UnidadEstacionamientoDetalle>? = null
}

class ConfigCluster : Serializable {
    var editarPrototipo: Boolean = false
    var categoriasPrototiposActivos: Boolean? = null
}
