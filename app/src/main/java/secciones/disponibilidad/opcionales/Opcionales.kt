/*
 * Builds a unit's optionals screen in code: the short name, a title with the unit and prototype
 * names, the prototype image, the optional names for that prototype and a Cotizar button.
 * Everything comes from intent extras read in onCreate. Tapping the image opens ZoomImageRef, and
 * Cotizar passes the same extras on to DisponibilidadID.abrirCotizador.
 */
package secciones.disponibilidad.opcionales

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import modelo.ClusterDetalle
import modelo.ImagenRef
import mx.valrofen.R
import mx.valrofen.ZoomImageRef
import secciones.DisponibilidadID
import utilerias.Utilerias

/** Opcionales del prototipo de la unidad, con su imagen y Cotizar (los extras que le pasa btnOpcionales de DisponibilidadID). */
class Opcionales : AppCompatActivity() {

    lateinit var imgProto: ImageView
    lateinit var btnCotizar: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lista = LinearLayout(this)
        lista.orientation = LinearLayout.VERTICAL
        // Scrolls, so the optionals and Cotizar stay reachable below a tall image.
        setContentView(ScrollView(this).apply { addView(lista) })
        lista.addView(TextView(this).apply { text = intent.getStringExtra("nombreCorto") })
        val titulo = TextView(this)
        titulo.text = getString(R.string.disponibilidad_opcionales, intent.getStringExtra("unidad") ?: "", intent.getStringExtra("nombreProto") ?: "")
        lista.addView(titulo)
        // The prototype image; a tap shows it full screen.
        imgProto = ImageView(this)
        // The view is added even without an imagenRef extra, and then it stays empty and does
        // nothing on tap.
        lista.addView(imgProto)
        (intent.getSerializableExtra("imagenRef") as ImagenRef?)?.let { imagenRef ->
            Utilerias().colocarImagen(imagenRef, imgProto, this)
            imgProto.setOnClickListener { startActivity(Intent(this, ZoomImageRef::class.java).putExtra("imagenRef", imagenRef)) }
        }
        val tipo = object : TypeToken<Map<String, modelo.Opcionales>>() {}.type
        // The opcionales extra is a JSON object keyed by name, and a missing extra or JSON null
        // yields an empty map.
        val opcionales: Map<String, modelo.Opcionales> = Gson().fromJson(intent.getStringExtra("opcionales"), tipo) ?: mapOf()
        // Only entries whose idPrototipo equals the idProto extra are listed, sorted by key, so
        // keys "Terraza" and "Cochera" show Cochera first.
        for (clave in opcionales.filterValues { it.idPrototipo == intent.getStringExtra("idProto") }.keys.sorted()) {
            lista.addView(TextView(this).apply { text = clave })
        }
        // The same quote screen for the same unit as availability's Cotizar.
        btnCotizar = Button(this)
        btnCotizar.text = getString(R.string.disponibilidad_btn_cotizar)
        btnCotizar.setOnClickListener {
            // Missing positionCluster or positionUnidad extras default to 0, and the two null
            // arguments are passed as they are.
            DisponibilidadID.abrirCotizador(this, intent.getStringExtra("idCotizador"), null, intent.getSerializableExtra("desarrollo") as ClusterDetalle?,
                intent.getIntExtra("positionCluster", 0), intent.getIntExtra("positionUnidad", 0), intent.getStringExtra("idDesarrollo"), null, intent.getStringExtra("idProto"))
        }
        lista.addView(btnCotizar)
    }
}
