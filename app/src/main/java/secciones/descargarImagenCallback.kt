package secciones

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

import mx.valrofen.R

import utilerias.MyCallback

/** Shows the image of idMedia once Utilerias.readDataOK has brought it to the device. */
class descargarImagenCallback(private val imageView: ImageView, private val context: Context, private val idMedia: String) : MyCallback {
    override fun onCallback(file: File) {
        Glide.with(context)
                .load(file)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(imageView)
    }
}
