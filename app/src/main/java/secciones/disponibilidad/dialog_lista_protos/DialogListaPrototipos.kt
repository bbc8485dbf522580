/*
 * Opens a full-screen dialog listing the prototypes from a map and reports the one the user taps
 * through EventBus. The map's values are copied into a list in the map's iteration order. That
 * list feeds AdapterListaProtos, and the click handler indexes the same list by the tapped row's
 * adapter position, so the two stay aligned. A tap posts a sticky MensajeBus(8) carrying the
 * chosen Prototipo and closes the dialog.
 */
package secciones.disponibilidad.dialog_lista_protos

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import modelo.Prototipo

import mx.valrofen.R

import org.greenrobot.eventbus.EventBus

import secciones.disponibilidad.MensajeBus

class DialogListaPrototipos {

    fun mostrarListadoProtos(activity: Activity?, prototipos: Map<String, Prototipo>?, obtenerNombreAMostrar: Boolean){
        // With no activity nothing is shown; a null map gives an empty list and an empty dialog.
        if (activity != null){
            val dialog = Dialog(activity, android.R.style.Theme_Dialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.lista_prototipos)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // MATCH_PARENT in both directions makes the window fill the screen, and the
            // transparent background leaves only the layout's own drawing visible.
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val recyclerProto = dialog.findViewById<RecyclerView>(R.id.recyclerProto)
            recyclerProto.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
            var list = arrayListOf<Prototipo>()
            if (prototipos != null){
                for (i in prototipos.entries){
                    Log.e("nombre",i.value.nombre.toString() + "   " + i.value.nombreComercial.toString())
                    list.add(i.value)
                }
            }
            Log.e("Mostrar",obtenerNombreAMostrar.toString())
            val adapter = AdapterListaProtos(list,activity, obtenerNombreAMostrar)
            recyclerProto.adapter = adapter
            adapter.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val prototipo = list[recyclerProto.getChildAdapterPosition(view)]
                    Log.e("click", prototipo.nombre.toString() )
                    // A sticky post is kept by EventBus, so a subscriber that registers after this
                    // point still receives the latest such event.
                    EventBus.getDefault().postSticky(MensajeBus(8).apply { this.prototipo = prototipo })
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }


}
