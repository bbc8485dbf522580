package menu_principal

import android.view.View
import androidx.fragment.app.Fragment

import modelo.DesarrolloDetalle

/** A section of a development's screen (CajonActivity), built by name from its storyboardID. */
open class FragmentDesarrollo : Fragment() {
    /** Set by the host before the fragment is shown. */
    lateinit var desarrollo: DesarrolloDetalle

    /** A new snapshot of the development; sections that show live data override it. */
    open fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        desarrollo = desarrolloDetalle
    }

    /** The section stops being the one shown. */
    open fun onFragmentOculto() {}

    /** What the search looks through in this section. */
    open fun setFragmentBuscar(): ArrayList<Any> = ArrayList()

    /** Id of the section's filter view; NO_ID when it has none. */
    open fun setFiltroId(): Int = View.NO_ID
}
