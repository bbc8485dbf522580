/*
 * Shows one gallery of the current development in a swipeable pager, with a title label and a
 * horizontal list of category chips that filters it. actualizar picks the gallery named by the
 * galeriaKey argument, keeps items that have a category, sorts them by orden and hands off to
 * cargarImagenes. cargarImagenes builds the pager, the chip list and the page listener. A chip
 * click goes to filtarCategoria, which either swaps in a filtered pager list or rebuilds
 * everything for the "all" chip. The field categoria, empty when unfiltered, decides which list
 * the page listener reads titles from.
 */
package secciones

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo
import modelo.CategoriaGaleria
import modelo.DesarrolloDetalle
import modelo.Galeria
import modelo.GaleriaImagenes
import mx.valrofen.R
import secciones.galeria.AdapterCategorias
import secciones.galeria.SlidingImage_Adapter
import utilerias.Utilerias

class GaleriaFullscreenID : FragmentDesarrollo() {
    /**
     * Every image of the selected gallery that has a category, sorted by orden, and rebuilt on
     * each actualizar call.
     */
    private lateinit var arrImagenes: ArrayList<GaleriaImagenes>
    /**
     * Distinct category names plus the "all" entry, kept index-aligned with arrCategoriaSeleccion
     * so a clicked position maps into both.
     */
    lateinit var arrCategoria: MutableList<String>
    lateinit var arrCategoriaSeleccion: MutableList<CategoriaGaleria>

    lateinit var arrImagenesCategoria: ArrayList<GaleriaImagenes>
    /**
     * Name of the active category filter, or empty when all images are shown.
     */
    var categoria: String = ""
    lateinit var adapter: AdapterCategorias
    lateinit var recyclerCategoria: RecyclerView
    var layoutManager: RecyclerView.LayoutManager? = null
    var galeriaKey: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_galeria_fullscreen_id, container, false)
        // mPager and lblTituloGaleria live in the companion object, so all instances of this
        // fragment share them and each new view reassigns them.
        mPager = view.findViewById(R.id.pager)
        lblTituloGaleria = view.findViewById(R.id.lblTituloGaleria)
        recyclerCategoria = view.findViewById<RecyclerView>(R.id.recyclerCategoria)

        arguments?.let {
            galeriaKey = it.getString("galeriaKey")
        }

        val typeface: Typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Nexa-Light.otf")
        lblTituloGaleria.setTypeface(typeface)

        // Builds the content from whatever desarrollo already holds, and actualizaDesarrollo
        // repeats this when new data arrives.
        actualizar(desarrollo.galerias)
        return view
    }

    /**
     * Clicking the active chip again returns to the full list and leaves no chip marked.
     */
    private fun filtarCategoria(categoriaSeleccionada: String, position: Int) {
        for (i in arrCategoriaSeleccion.indices) {
            arrCategoriaSeleccion[i].seleccionado = false
        }
        // Example: with categoria "Interiores", clicking "Fachada" filters to the Fachada images,
        // while clicking "Interiores" again resets to all images.
        if (categoria != categoriaSeleccionada) {
            // The "all" chip rebuilds the whole screen through actualizar, which creates a new
            // chip adapter with "all" marked.
            if (categoriaSeleccionada == resources.getString(R.string.galeria_todos)) {
                categoria = ""
                actualizar(desarrollo.galerias)
            } else {
                categoria = categoriaSeleccionada
                arrCategoriaSeleccion[position].seleccionado = true
                arrImagenesCategoria = ArrayList()
                for (i in arrImagenes.indices) {
                    // The match is case-sensitive, so "fachada" and "Fachada" count as different
                    // categories.
                    if (arrImagenes[i].categoria.equals(categoriaSeleccionada, ignoreCase = false)) {
                        arrImagenesCategoria.add(arrImagenes[i])
                    }
                }
                // Not empty here, because every chip name except "all" came from an image in
                // arrImagenes.
                lblTituloGaleria.text = arrImagenesCategoria[0].titulo
                mPager.adapter = SlidingImage_Adapter(activity!!, arrImagenesCategoria)
            }
        } else {
            categoria = ""
            lblTituloGaleria.text = arrImagenes[0].titulo
            mPager.adapter = SlidingImage_Adapter(context!!, arrImagenes)
        }
        // Redraws the chips so the cleared and newly set selection flags show.
        adapter.notifyDataSetChanged()
    }

    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        desarrollo = desarrolloDetalle
        actualizar(desarrolloDetalle.galerias)
    }

    fun actualizar(galeria: Map<String, Galeria>?) {
        // A null map leaves everything untouched, while a key missing from the map empties the
        // lists but leaves the pager as it was.
        if (galeria != null) {
            arrCategoria = ArrayList()
            arrCategoriaSeleccion = ArrayList()
            arrImagenesCategoria = ArrayList()
            arrImagenes = ArrayList()
            // Ends up holding the category of the last image iterated, so the Masterplan check
            // looks at that one image only.
            var master: String? = null
            val tempImagenes: MutableList<GaleriaImagenes> = ArrayList()

            galeria[galeriaKey]?.let { mGaleria ->
                mGaleria.items?.let { items ->
                    for ((key, value) in items) {
                        // Items without a category are dropped and never reach the pager.
                        value.categoria?.let { categoria ->
                            val image = GaleriaImagenes(value)
                            tempImagenes.add(image)
                        }
                    }

                    // Both selectors are orden, so this orders by orden alone, and the stable sort
                    // keeps map order for equal values.
                    arrImagenes = ArrayList(tempImagenes.sortedWith(compareBy({ it.orden }, { it.orden })))

                    // Collects categories in map order with repeats, and cargarImagenes removes
                    // the duplicates.
                    tempImagenes.forEach { image ->
                        image.categoria?.let {
                            arrCategoria.add(it)
                            master = it
                        }
                    }

                    // Masterplan galleries hide the category filter
                    if (master == "Masterplan") {
                        recyclerCategoria.visibility = View.GONE
                    }

                    cargarImagenes()
                }
            }
        }
    }

    private fun cargarImagenes() {
        // Matches the order of arrImagenes, so pager positions line up with the indices the page
        // listener reads.
        val list = ArrayList(arrImagenes).sortedWith(compareBy({ it.orden }, { it.orden }))
        lblTituloGaleria.text = list.firstOrNull()?.titulo
        mPager.adapter = SlidingImage_Adapter(context!!, list)
        // Deduplicating through a HashSet drops the earlier order, so chip order follows hash
        // order.
        val hs: Set<String> = HashSet(arrCategoria)
        arrCategoria.clear()
        arrCategoria.addAll(hs)

        arrCategoria.forEach { categoria ->
            arrCategoriaSeleccion.add(CategoriaGaleria(categoria, false))
        }

        // The "all" chip starts selected: tablets append it last and lay the list out reversed,
        // while phones insert it at position 0.
        val utilerias = Utilerias()
        if (utilerias.isTabletDevice(context!!)) {
            arrCategoria.add(resources.getString(R.string.galeria_todos))
            arrCategoriaSeleccion.add(CategoriaGaleria(resources.getString(R.string.galeria_todos), true))
        } else {
            arrCategoria.add(0, resources.getString(R.string.galeria_todos))
            arrCategoriaSeleccion.add(0, CategoriaGaleria(resources.getString(R.string.galeria_todos), true))
        }

        layoutManager = LinearLayoutManager(activity)
        val menu: ClickListenerMenu = object : ClickListenerMenu {
            override fun onClick(vista: View, position: Int) {
                // position indexes arrCategoria and arrCategoriaSeleccion alike, since both were
                // filled in the same order.
                filtarCategoria(arrCategoria[position], position)
            }
        }

        adapter = AdapterCategorias(arrCategoriaSeleccion, menu, activity!!)

        if (Utilerias().isTabletDevice(context!!)) {
            layoutManager = LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, true)
        } else {
            layoutManager = LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)
        }

        recyclerCategoria.layoutManager = layoutManager
        recyclerCategoria.adapter = adapter

        // Keeps the title in step with the visible page, reading from the filtered list whenever a
        // category is active.
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {}
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

            override fun onPageSelected(position: Int) {
                lblTituloGaleria.text = (if (categoria == "") arrImagenes else arrImagenesCategoria)[position].titulo
            }
        })
    }

    companion object {
        private lateinit var mPager: ViewPager
        fun newInstance(): GaleriaFullscreenID {
            return GaleriaFullscreenID()
        }

        lateinit var lblTituloGaleria: TextView
    }
}
