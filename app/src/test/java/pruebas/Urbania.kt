package pruebas

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import elvovo.Desarrollos
import io.realm.Realm
import menu_principal.AdapterMenu
import mx.valrofen.R
import modelo.Corporativo
import org.robolectric.Robolectric
import standin.SampleData
import utilerias.DescargaMenu
import utilerias.Utilerias

/**
 * What the homes have done before a development's screens open: the sample data, Realm, the stored
 * corporativo Urbania (with its icon package when iconos) and Desarrollos.corporativo, set once the
 * main looper idles. Picasso's provider is started by the system from the manifest on a device;
 * Robolectric does not start it.
 */
fun cargarUrbania(app: Application, iconos: Boolean = false) {
    Robolectric.setupContentProvider(PicassoProvider::class.java, "mx.valrofen.com.squareup.picasso")
    SampleData.load()
    Realm.init(app)
    Utilerias().guardarCorporativo("Urbania", app)
    if (iconos) DescargaMenu().descargaAssets("paqueteIconos", app)
    FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").get()
        .addOnSuccessListener { Desarrollos.corporativo = it.toObject(Corporativo::class.java) }
}

/** Taps the row of the development screen's menu that opens the section storyboardID. */
fun tocarSeccion(cajon: CajonActivity, storyboardID: String) {
    val lista = cajon.findViewById<RecyclerView>(R.id.listaCajon)
    val fila = (lista.adapter as AdapterMenu).items.indexOfFirst { it.storyboardID == storyboardID }
    lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
    lista.layout(0, 0, 600, 2400)
    lista.findViewHolderForAdapterPosition(fila)!!.itemView.performClick()
}
