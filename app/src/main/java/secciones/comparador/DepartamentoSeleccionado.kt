package secciones.comparador

import modelo.UnidadDetalle

/** Unidad elegida para comparar (agregar = true) o quitada (false). */
interface DepartamentoSeleccionado {
    fun departamentoSeleccionado(dpto: UnidadDetalle, agregar: Boolean)
}
