package secciones

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

/** Barra inferior del comparador: su texto, el fragmento que abre y los prototipos ya elegidos. */
object MenuBottom {
    val comparadorSeleccionado = ArrayList<String>()
    var fragment_selector: Fragment? = null
    lateinit var txtComparador: TextView

    fun mostrarComparador() {
        txtComparador.visibility = View.VISIBLE
    }

    fun ocultarComparador() {
        txtComparador.visibility = View.GONE
    }
}

/** Opciones del comparador (ver la comparación). */
class ComparadorOptions : Fragment()

/** Añadir o quitar del comparador. */
class ComparadorAddRemove : Fragment()
