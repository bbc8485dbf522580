package secciones.disponibilidad.opcionales

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import mx.valrofen.R

/** Opcionales del prototipo de la unidad (extras "opcionales" JSON, "idProto", "nombreProto", "unidad"). */
class Opcionales : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lista = LinearLayout(this)
        lista.orientation = LinearLayout.VERTICAL
        setContentView(lista)
        val titulo = TextView(this)
        titulo.text = getString(R.string.disponibilidad_opcionales, intent.getStringExtra("unidad") ?: "", intent.getStringExtra("nombreProto") ?: "")
        lista.addView(titulo)
        val tipo = object : TypeToken<Map<String, modelo.Opcionales>>() {}.type
        val opcionales: Map<String, modelo.Opcionales> = Gson().fromJson(intent.getStringExtra("opcionales"), tipo) ?: mapOf()
        for (clave in opcionales.filterValues { it.idPrototipo == intent.getStringExtra("idProto") }.keys.sorted()) {
            lista.addView(TextView(this).apply { text = clave })
        }
    }
}
