/*
 * Describes a user with names, an id and maps of corporativos and roles, filled either field by
 * field after the empty constructor or all at once through the five-argument one.
 */
package modelo

class Usuario {
    var apellidos: String = ""
    var corporativos: Map<String, Boolean>? = null
    var id: String = ""
    var nombre: String = ""
    var roles: Map<String, String>? = null
    /**
     * rol, tipo and permiteReportarBugs are read-only and keep these initial values, so every
     * instance reports tipo as "Broker".
     */
    val rol: String? = ""
    val tipo: String? = "Broker"
    var infoAsesor: Asesor? = null
        /**
         * The setters for infoAsesor, info and corporativoFavorito are private and never called
         * here, so these stay null.
         */
        private set
    var info: InfoUsuario? = null
        private set
    var corporativoFavorito: String? = null
        private set
    val permiteReportarBugs: Boolean? = false

    constructor() {
    }

    constructor(
        apellidos: String,
        corporativos: Map<String, Boolean>,
        id: String,
        nombre: String,
        roles: Map<String, String>
    ) {
        this.apellidos = apellidos
        this.corporativos = corporativos
        this.id = id
        this.nombre = nombre
        this.roles = roles
    }
}
