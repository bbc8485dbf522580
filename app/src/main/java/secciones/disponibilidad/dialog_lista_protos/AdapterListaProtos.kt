/*
 * Shows a list of Prototipo objects in a RecyclerView, one name per row. The obtenerNombreAMostrar
 * flag, fixed at construction, makes every row show either nombre or nombreComercial. The adapter
 * is itself the click listener of every row and relays each click to one external listener, which
 * gets only the clicked view and must find the row from it.
 */
package secciones.disponibilidad.dialog_lista_protos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import modelo.Prototipo

import mx.valrofen.R

class AdapterListaProtos(private val listaDatos:ArrayList<Prototipo>, applicationContext: Context, val obtenerNombreAMostrar:Boolean) : RecyclerView.Adapter<AdapterListaProtos.ViewHolderDatos>() , View.OnClickListener {

    private var listener: View.OnClickListener? = null
    var context:Context = applicationContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDatos {

        // Inflating with a null parent means the parent does not apply the row root's layout_
        // attributes.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_prototipo_nombre, null, false)

        // The adapter listens on every row and forwards clicks to the listener set through
        // setOnClickListener. Until one is set, clicks do nothing.
        view.setOnClickListener(this)

        return ViewHolderDatos(view)
    }

    override fun onBindViewHolder(holder: ViewHolderDatos, position: Int) {
        // true shows nombre; false shows nombreComercial.
        if(obtenerNombreAMostrar){
            holder.lblNombre.text = listaDatos[position].nombre

        }
        else{
            holder.lblNombre.text = listaDatos[position].nombreComercial

        }
    }

    override fun getItemCount(): Int {
        return listaDatos.size
    }

    fun setOnClickListener(listener: View.OnClickListener?){
        this.listener = listener
    }

    override fun onClick(v: View) {
        // The relay checks for null so that clicks before setOnClickListener, or after it is given
        // null, are ignored.
        if(listener != null){
            listener!!.onClick(v)
        }
    }

    inner class ViewHolderDatos(itemView: View) : RecyclerView.ViewHolder(itemView){

        var lblNombre: TextView = itemView.findViewById(R.id.lblNombre)

    }


}
