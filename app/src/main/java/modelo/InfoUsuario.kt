/*
 * A Serializable type that declares no properties of its own.
 */
package modelo

import java.io.Serializable

class InfoUsuario : Serializable
