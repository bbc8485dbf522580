package secciones.disponibilidad

/** An EventBus message between the development's screens; codigo says what happened (7: settings changed). */
class MensajeBus(var codigo: Int) {
    var lead = modelo.Leads()
    var idCliente: String? = null
}
