package modelo

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** Local (Realm) record of a downloaded file; id is the Media document id. */
open class MediaBD : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var nombre: String? = null
    var idDesarrollo: String? = null
    var activo: Boolean = false
    var firma: String? = null
    var eliminado: Boolean = false
    var path: String = ""
}
