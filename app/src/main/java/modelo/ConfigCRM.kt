/*
 * Holds the CRM authorization URL. It is Serializable so it can be passed as an Intent extra.
 */
package modelo

import java.io.Serializable

class ConfigCRM : Serializable {
    var authorizeUri: String? = null
}
