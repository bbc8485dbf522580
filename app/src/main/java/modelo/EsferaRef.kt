/*
 * A Serializable model with no fields of its own.
 */
package modelo

import java.io.Serializable

class EsferaRef : Serializable
