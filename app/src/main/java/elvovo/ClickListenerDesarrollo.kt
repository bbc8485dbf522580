/*
 * Callback for a tapped row, given its view and adapter position.
 */
package elvovo

import android.view.View

interface ClickListenerDesarrollo {
    fun onClick(vista: View, position: Int)
}
