/*
 * A model with no fields; because it is Serializable it can travel in Intent extras.
 */
package modelo

import java.io.Serializable

class AmenidadesMRE : Serializable
