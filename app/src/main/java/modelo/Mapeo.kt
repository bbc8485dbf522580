package modelo

import java.io.Serializable

/** A unit's outline on an image: coordenadas is "x1,y1,x2,y2,...". */
class Mapeo : Serializable {
    var coordenadas: String = ""
    var idUnidad: String = ""
}
