/*
 * Groups a corporate account's branding, development summaries, currencies, leads, contact
 * channels and service settings, mostly as nullable String-keyed maps. It does not implement
 * Serializable, unlike the Serializable model classes here.
 */
package modelo

class Corporativo {

    var colores: Colores?= null
    var nombre: String? = null

    var desarrollos: Map<String, DesarrolloResumen>? = null

    var divisas: Map<String, String>? = null

    var leads: Map<String, Leads>? = null

    var assets: Assets? = null
        /**
         * Properties with private setters can only change inside this class, which shows no code
         * that sets them. The other properties can be assigned by any caller.
         */
        private set

    var configBusqueda: ConfigBusqueda?=null

    var duplicarLeads: Boolean = false
        private set

    var mediosContacto: Map<String, MediosContacto>? = null

    var urlReporteBugs: String? = null
        private set
    /**
     * Maps a key to the ColorStatus that controls color, availability and price visibility.
     */
    var coloresStatus: Map<String, ColorStatus>? = null
        private set

    var nosotrosUrl: NosotrosUrl?=null

    var configEmailServices: ConfigEmailServices?=null
    private set

    var mostrarLogoDesarrollos: Boolean = false
    private set

    var configCRM: ConfigCRM?= null
        private set

    var imagen: ImagenCorporativo?=null
        private set
}
