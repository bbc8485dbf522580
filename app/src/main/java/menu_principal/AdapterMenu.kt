/*
 * Binds MenuItem23 rows into a RecyclerView, inflating a tablet or phone row layout. With a
 * MediaBD menu, each icon is loaded from a file under the app files directory in a folder named
 * after the menu and tinted with the item's color. Without one, the icon is a drawable resource
 * looked up by name. Selection shows as gray tinting on tablets and as a row background on phones,
 * based on CajonActivity.itemSeleccionado, and row clicks reach ClickListenerMenu with the adapter
 * position.
 */
package menu_principal

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.squareup.picasso.Picasso
import java.io.File
import java.util.Locale
import modelo.MediaBD
import modelo.MenuItem23
import mx.valrofen.R
import utilerias.Utilerias

class AdapterMenu(var menu: MediaBD?, var items: List<MenuItem23>, var clickListener: ClickListenerMenu, var applicationContext: Context): RecyclerView.Adapter<AdapterMenu.ViewHolder>(){

    /**
     * Holds only the most recently created holder, because each onCreateViewHolder call overwrites
     * it.
     */
    lateinit var viewHolder: ViewHolder


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterMenu.ViewHolder {
        val vista: View
        if (Utilerias().isTabletDevice(applicationContext)){
            vista = LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        }else{
            vista = LayoutInflater.from(parent.context).inflate(R.layout.item_menu_phone_2, parent, false)
        }
        viewHolder = ViewHolder(vista, clickListener,applicationContext)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AdapterMenu.ViewHolder, position: Int) {
        val item = items[position]
        holder.nombre.text = item.titulo
        // These sizes are raw pixels, not dp.
        holder.imgMenu.layoutParams.height = 40
        holder.imgMenu.layoutParams.width = 40

        if (menu!=null){
            // A recycled row may carry the previous item's tint, which the placeholder must not get.
            holder.imgMenu.clearColorFilter()
            // An icon name of zero or one character goes straight to the placeholder.
            if(item.nombreIcon.length>1){

                if (File(applicationContext.filesDir.path+"/"+menu!!.nombre + "/" + item.nombreIcon).exists()){
                    Picasso.get().load(File(applicationContext.filesDir.path+"/"+menu!!.nombre + "/" + item.nombreIcon).absoluteFile).into(holder.imgMenu)
                    // colorIcon is hex digits without '#', so "FF0000" becomes "#FF0000".
                    // parseColor throws IllegalArgumentException on a malformed value.
                    holder.imgMenu.setColorFilter(Color.parseColor("#"+item.colorIcon), PorterDuff.Mode.SRC_ATOP);
                }else{
                    Picasso.get().load(R.drawable.placeholder).into(holder.imgMenu)
                }

            }else{
                Picasso.get().load(R.drawable.placeholder).into(holder.imgMenu)
            }
        }else{
            // getIdentifier returns 0 when no drawable matches the lowercased icon name, and the
            // image view is then left as it was.
            var imageResId = applicationContext.resources.getIdentifier(item.icono.toString().lowercase(Locale.getDefault()), "drawable", applicationContext.packageName)
            if (imageResId != 0){
                holder.imgMenu.setImageDrawable(ContextCompat.getDrawable(applicationContext, imageResId))
            }else{
                Log.e("menu,","no_imagen "+item.icono)
            }
        }

        // On tablets this step replaces any tint set above: selected items get no filter and all
        // others are tinted gray.
        if (Utilerias().isTabletDevice(applicationContext)){
            if (item.seleccionado == true){
                holder.imgMenu.setColorFilter(null)
            }else{
                holder.imgMenu.setColorFilter(Color.parseColor("#9b9b9b"), PorterDuff.Mode.SRC_ATOP)
            }
        }else{
            // The selected phone row gets white at alpha 127 of 255, roughly half transparent.
            if (position == CajonActivity.itemSeleccionado)
                holder.linearFondo.setBackgroundColor(Color.argb(127, 255,255,255))
            else
                holder.linearFondo.setBackgroundColor(ContextCompat.getColor(applicationContext,R.color.oscuro))
        }

    }


    class ViewHolder(vista: View, listener: ClickListenerMenu, applicationContext: Context): RecyclerView.ViewHolder(vista), View.OnClickListener {

        var nombre: TextView = vista.findViewById(R.id.lblMenu)
        var imgMenu: ImageView = vista.findViewById(R.id.imgMenu)
        var linearFondo: LinearLayout = vista.findViewById(R.id.linearFondo)
        var listener: ClickListenerMenu? = listener

        init {
            // The font is loaded from assets each time a holder is created.
            val myCustomFont: Typeface = Typeface.createFromAsset(applicationContext.assets,"fonts/Nexa-Light.otf")
            nombre.typeface = myCustomFont
            vista.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is passed unchecked and can be RecyclerView.NO_POSITION when the
            // holder is not bound.
            listener?.onClick(v, adapterPosition)
        }

    }

}
