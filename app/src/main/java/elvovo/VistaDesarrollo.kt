package elvovo

/** The screen behind the download picker: a tap on a development toggles its id in the selection. */
interface VistaDesarrollo {
    fun vistaDesarrollo(index: String)
}
