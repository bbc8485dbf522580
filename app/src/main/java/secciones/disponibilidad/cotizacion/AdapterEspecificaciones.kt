/*
 * Binds each InfoDpto to an item_especificacion row. It shows the text, and an icon decoded from
 * fileIcon only when that file exists on disk, tinted when colorIcon is set. Rows without an icon
 * hide the image.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import modelo.InfoDpto
import mx.valrofen.R

/**
 * Especificaciones (metrajes y características) de un prototipo o unidad: el texto de cada InfoDpto,
 * con su icono (fileIcon, teñido con colorIcon) cuando DescargaMenu se lo agregó.
 */
class AdapterEspecificaciones(private val lista: List<InfoDpto>, private val context: Context) :
    RecyclerView.Adapter<AdapterEspecificaciones.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imgEspecificacion: ImageView = v.findViewById(R.id.imgEspecificacion)
        val lblEspecificacion: TextView = v.findViewById(R.id.lblEspecificacion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_especificacion, parent, false))

    override fun getItemCount() = lista.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = lista[position]
        holder.lblEspecificacion.text = info.texto
        val icono = info.fileIcon
        // Both branches set the image visibility, so a recycled row that showed an icon before
        // does not keep showing it for an entry without one.
        if (icono != null && icono.exists()) {
            holder.imgEspecificacion.setImageBitmap(BitmapFactory.decodeFile(icono.path))
            // colorIcon goes through Color.parseColor, so it must be a form such as "#RRGGBB"; any
            // other text throws.
            info.colorIcon?.let { holder.imgEspecificacion.setColorFilter(Color.parseColor(it)) }
            holder.imgEspecificacion.visibility = View.VISIBLE
        } else {
            holder.imgEspecificacion.visibility = View.GONE
        }
    }
}
