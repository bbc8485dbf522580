/*
 * Two nullable URLs for e-mail services: a root URL and one for PDFs.
 */
package modelo

class ConfigEmailServices {
    var urlRoot: String? = null
    var urlPDFs: String? = null
}
