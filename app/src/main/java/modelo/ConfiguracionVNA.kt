/*
 * A model with no fields; because it is Serializable it can travel in extras.
 */
package modelo

import java.io.Serializable

class ConfiguracionVNA : Serializable
