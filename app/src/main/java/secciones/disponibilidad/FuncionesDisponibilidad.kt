/*
 * Helpers for the availability section: a Firestore read of one cluster, two builders for the
 * filter carousels, and a check of the comparator's saved units. Both carousel builders go through
 * idsPrototipos, which takes the façade at fachadaSeleccionada, follows each of its mappings to a
 * unit and collects the distinct prototype ids. Callers keep the returned list so that a carousel
 * page index points to the same item, with index 0 the no-filter entry.
 */
package secciones.disponibilidad

import android.content.Context
import android.graphics.Typeface
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.DptoComparar
import modelo.Fachada
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.slides.SlideTextos
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

/** Consultas y combos de la sección de disponibilidad. En los combos la página 0 es "Todos" (sin filtro). */
class FuncionesDisponibilidad {

    /** Lee Corporativos/{corporativo}/Desarrollos/{idDesarrollo}/Clusters/{idCluster} y lo entrega a callback. */
    fun consultaCluster(idDesarrollo: String, idCluster: String, callback: MyCallbackClusterDetalle, context: Context) {
        // The path is scoped to the corporativo read by Utilerias. Only success is handled: a
        // failed read, a missing document or a null conversion never calls the callback.
        FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
            .collection("Desarrollos").document(idDesarrollo).collection("Clusters").document(idCluster)
            .get().addOnSuccessListener { documento ->
                documento.toObject(ClusterDetalle::class.java)?.let { callback.onCallback(it) }
            }
    }

    /** Prototipos de las unidades mapeadas en la fachada seleccionada, por orden, tras "Todos"; los pone en pager. */
    fun colocarPrototiposCombo(unidades: Map<String, UnidadDetalle>?, fachadas: ArrayList<Fachada>, fachadaSeleccionada: Int,
                               prototipos: Map<String, Prototipo>?, pager: ViewPager, activity: FragmentActivity,
                               fondo: String?, fuente: Typeface?): ArrayList<Prototipo> {
        // The first entry is a blank Prototipo that carries only the "all" label, so real
        // prototypes start at page 1.
        val lista = arrayListOf(Prototipo().apply { nombre = activity.getString(R.string.galeria_todos) })
        // Ids with no matching prototype in the map are dropped, and the rest are sorted by their
        // orden field.
        idsPrototipos(unidades, fachadas, fachadaSeleccionada).mapNotNull { prototipos?.get(it) }
            .sortedBy { it.orden }.forEach { lista.add(it) }
        pager.adapter = SlideTextos(activity, lista.map { it.nombre }, fondo, fuente)
        return lista
    }

    /** Categorías de los prototipos de la fachada seleccionada, tras "Todos"; las pone en pager. */
    fun colocarPrototipoComboCategoria(cluster: ClusterDetalle, fachadas: ArrayList<Fachada>, fachadaSeleccionada: Int, pager: ViewPager,
                                       activity: FragmentActivity, fondo: String?, fuente: Typeface?): List<CategoriaPrototipo> {
        // Category ids are deduplicated and put in natural order. Each gets orden equal to its
        // page, so with ids B and A, A is page 1 and B is page 2.
        val categorias = idsPrototipos(cluster.unidades, fachadas, fachadaSeleccionada)
            .mapNotNull { cluster.prototipos?.get(it)?.idCategoria }.distinct().sorted()
        val lista = listOf(CategoriaPrototipo()) + categorias.mapIndexed { i, id -> CategoriaPrototipo().apply { this.id = id; orden = i + 1 } }
        // The leading CategoriaPrototipo has a null id, so its page shows the "all" label.
        pager.adapter = SlideTextos(activity, lista.map { it.id ?: activity.getString(R.string.galeria_todos) }, fondo, fuente)
        return lista
    }

    /** Marca checkBox si la unidad está entre las guardadas para el comparador. */
    fun buscarUnidadShared(idUnidad: String, activity: FragmentActivity, checkBox: CheckBox) {
        // The comparator keeps a JSON array of DptoComparar under this key. With no saved value,
        // the box is left unchecked.
        val json = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE).getString("arrayIdDptos", null)
        checkBox.isChecked = json != null && Gson().fromJson(json, Array<DptoComparar>::class.java).any { it.id == idUnidad }
    }

    /**
     * A fachadaSeleccionada out of range, or a façade without mapeos, yields an empty list;
     * mappings whose unit is not in unidades are skipped.
     */
    private fun idsPrototipos(unidades: Map<String, UnidadDetalle>?, fachadas: ArrayList<Fachada>, fachadaSeleccionada: Int): List<String> =
        fachadas.getOrNull(fachadaSeleccionada)?.mapeos?.values?.mapNotNull { unidades?.get(it.idUnidad)?.idPrototipo }?.distinct() ?: listOf()
}
