package secciones.filtro_comparador

/** Tipo del adapter de secciones del filtro del comparador: DisponibilidadID lo declara (lateinit) y no lo crea ni lo usa. */
class SectionAdapter
