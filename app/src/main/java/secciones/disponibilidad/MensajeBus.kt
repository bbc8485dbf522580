package secciones.disponibilidad

/** An EventBus message between the development's screens; codigo says what happened (1: lead chosen for the
 * quote: lead, idCliente; 5: send the quote to the CRM; 7: settings changed, 8: prototipo chosen for the unit,
 * 222: unit touched on the level plan: idUnidad, idNivel, touchNivel). */
class MensajeBus(var codigo: Int) {
    var lead = modelo.Leads()
    var idCliente: String? = null
    var touchNivel = false
    var idUnidad = ""
    var idNivel: String? = null
    var prototipo: modelo.Prototipo? = null
}
