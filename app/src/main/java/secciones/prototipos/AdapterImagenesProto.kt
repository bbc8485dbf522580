/*
 * A RecyclerView adapter that shows each GaleriaItem of a prototype as a row with its title and
 * image, inflated from item_imagen_proto. On every bind, the row's views are refilled from the
 * item at that position.
 */
package secciones.prototipos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import modelo.GaleriaItem
import mx.valrofen.R
import utilerias.Utilerias

/** Imágenes (plantas) de un prototipo, cada una con su título. */
class AdapterImagenesProto(private val lista: List<GaleriaItem>, private val context: Context) :
    RecyclerView.Adapter<AdapterImagenesProto.ViewHolder>() {

    /**
     * Holds the two views, looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val lblTituloImagen: TextView = v.findViewById(R.id.lblTituloImagen)
        val imgImagenProto: ImageView = v.findViewById(R.id.imgImagenProto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_imagen_proto, parent, false))

    override fun getItemCount() = lista.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.lblTituloImagen.text = lista[position].titulo
        // The image is loaded on every bind from the item's imagenRef through
        // Utilerias.colocarImagen.
        Utilerias().colocarImagen(lista[position].imagenRef, holder.imgImagenProto, context)
    }
}
