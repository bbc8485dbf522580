/*
 * Holds nine optional areas and turns them into text through the metrajesFull function, passing
 * the borrowed context along with them. The metrajesFull property asks for all areas in one
 * string; arrayListMetrajes calls the same function once per area with every other argument null,
 * trims each result and keeps only lines whose text is not empty. The arguments are positional and
 * their order differs from the field order here: areaInterior comes before areaTotal and jardin
 * before terraza.
 */
package modelo

import android.content.Context
import java.io.Serializable

/** A prototype's or unit's areas; metrajesFull is the text of metrajesFull(). */
class Metrajes : Serializable {
    /**
     * Every area is nullable, and null is passed straight through to metrajesFull.
     */
    var areaTotal: Double? = null
    var areaInterior: Double? = null
    var balcon: Double? = null
    var terraza: Double? = null
    var terrazaenEstancia: Double? = null
    var terrazaenRecamara: Double? = null
    var jardin: Double? = null
    var roofGarden: Double? = null
    var alberca: Double? = null

    /** Lent by the caller for the labels and the m²/ft² setting; without one: Spanish and m². */
    @Transient
    var context: Context? = null

    /**
     * A computed getter: it re-reads the fields and context on every access, so nothing is cached
     * between reads.
     */
    val metrajesFull: String
        get() = metrajesFull(context, areaInterior, areaTotal, balcon, jardin, terraza, terrazaenEstancia,
            terrazaenRecamara, roofGarden, alberca)

    /** One line per area present, with the key of its icon. */
    val arrayListMetrajes: ArrayList<InfoDpto>
        get() = arrayListOf(
            InfoDpto("areaTotal", metrajesFull(context, null, areaTotal, null, null, null, null, null, null, null)),
            InfoDpto("areaInterior", metrajesFull(context, areaInterior, null, null, null, null, null, null, null, null)),
            InfoDpto("balcon", metrajesFull(context, null, null, balcon, null, null, null, null, null, null)),
            InfoDpto("terraza", metrajesFull(context, null, null, null, null, terraza, null, null, null, null)),
            InfoDpto("terrazaenEstancia", metrajesFull(context, null, null, null, null, null, terrazaenEstancia, null, null, null)),
            InfoDpto("terrazaenRecamara", metrajesFull(context, null, null, null, null, null, null, terrazaenRecamara, null, null)),
            InfoDpto("jardin", metrajesFull(context, null, null, null, jardin, null, null, null, null, null)),
            InfoDpto("roofGarden", metrajesFull(context, null, null, null, null, null, null, null, roofGarden, null)),
            InfoDpto("alberca", metrajesFull(context, null, null, null, null, null, null, null, null, alberca))
        ).onEach { it.texto = it.texto.trim() }.filterTo(ArrayList()) { it.texto.isNotEmpty() }
}
