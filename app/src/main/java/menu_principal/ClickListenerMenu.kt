/*
 * Callback for a tapped menu row, given its view and position.
 */
package menu_principal

import android.view.View

interface ClickListenerMenu {
    fun onClick(vista: View, position: Int)
}
