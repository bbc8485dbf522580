package modelo

import java.io.Serializable

/** hexColor is stored without the leading "#". */
class Color : Serializable {
    var hexColor: String = ""
    var alpha: Float? = null
}
