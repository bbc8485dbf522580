/*
 * Holds counts and yes/no flags of a prototype's or unit's rooms and turns them into text through
 * caracteristicasFull, either all together or one feature per line. Both getters recompute on
 * every read with whatever context is set at that moment. The per-line list passes one feature at
 * a time and strips the "·" bullet. It drops lines left empty and leaves out cajones and terraza.
 */
package modelo

import android.content.Context
import java.io.Serializable

/** A prototype's or unit's features; fullName2 is the bulleted list of caracteristicasFull. */
class Caracteristicas : Serializable {
    /**
     * Counts are nullable, so a value missing from the source stays distinct from zero and is
     * passed on as null.
     */
    var recamaras: Int? = null
    var banios: Int? = null
    var baniosMedios: Int? = null
    var cajones: Int? = null
    var cocina: Boolean? = null
    var livingRoom: Boolean? = null
    var walkinCloset: Boolean? = null
    var familyRoom: Boolean? = null
    var areaLavado: Boolean? = null
    var cuartoServicio: Boolean? = null
    var terraza: Boolean? = null
    var principal: Boolean? = null
    var idGaleriaMini: String? = null

    /** Lent by the caller to translate the labels; without one they are in Spanish. */
    @Transient
    var context: Context? = null

    /**
     * The values are passed in caracteristicasFull's parameter order, not in field order. The two
     * must be kept in step if either one changes.
     */
    val fullName2: String
        get() = caracteristicasFull(context, banios, baniosMedios, recamaras, areaLavado, cajones, cuartoServicio,
            familyRoom, walkinCloset, terraza, cocina, livingRoom)

    /** One line per feature present, with the key of its icon. */
    val arrayListCaracteristicas: ArrayList<InfoDpto>
        get() = arrayListOf(
            InfoDpto("recamaras", caracteristicasFull(context, null, null, recamaras, null, null, null, null, null, null, null, null)),
            InfoDpto("banios", caracteristicasFull(context, banios, baniosMedios, null, null, null, null, null, null, null, null, null)),
            InfoDpto("cocina", caracteristicasFull(context, null, null, null, null, null, null, null, null, null, cocina, null)),
            InfoDpto("livingRoom", caracteristicasFull(context, null, null, null, null, null, null, null, null, null, null, livingRoom)),
            InfoDpto("walkinCloset", caracteristicasFull(context, null, null, null, null, null, null, null, walkinCloset, null, null, null)),
            InfoDpto("familyRoom", caracteristicasFull(context, null, null, null, null, null, null, familyRoom, null, null, null, null)),
            InfoDpto("areaLavado", caracteristicasFull(context, null, null, null, areaLavado, null, null, null, null, null, null, null)),
            InfoDpto("cuartoServicio", caracteristicasFull(context, null, null, null, null, null, cuartoServicio, null, null, null, null, null))
        ).onEach { it.texto = it.texto.replace("·", "").trim() }.filterTo(ArrayList()) { it.texto.isNotEmpty() }
}
