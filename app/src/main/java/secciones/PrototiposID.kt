/*
 * Builds the single-column or two-column prototype list: clusters and prototypes from desarrollo
 * are each sorted by orden, and every cluster adds a header row followed by the prototypes that
 * belong to it. On tablets, filler rows keep every header in the left column of the two-column
 * grid. The flat row list and a map of every prototype by id are then handed to
 * AdapterProtoRecycler. If clusters, prototipos or context is null, the RecyclerView gets no
 * adapter.
 */
package secciones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import menu_principal.FragmentDesarrollo

import modelo.ListaProto
import modelo.Prototipo

import mx.valrofen.R

import secciones.prototipos.AdapterProtoRecycler

import utilerias.Utilerias

/**
 * Fragmento que muestra la sección de prototipos
 */
class PrototiposID : FragmentDesarrollo()
{
    //**********************************************************************************************
    //region CICLO DE VIDA
    //**********************************************************************************************
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val vista = inflater.inflate(R.layout.fragment_prototipos_id, container, false)

        val recycler = vista.findViewById<RecyclerView>(R.id.recyclerPrototipos)
        // Flat row list for the adapter, in order: optional filler, header, tablet filler, then
        // that cluster's prototypes.
        val lista = arrayListOf<Prototipo>()
        // Filled with every prototype by id, whatever its cluster; later clusters overwrite
        // entries with the same objects.
        val prototiposGlobalDisponibles = hashMapOf<String, Prototipo>()

        desarrollo.clusters?.let{ clusters ->

            //  determinar tablet
            val tablet = Utilerias().isTabletDevice(context)

            val listaNombreClustersOrdenados = clusters.entries.sortedBy { entrada -> entrada.value.orden }
            desarrollo.prototipos?.let{ prototipos ->
                val listaPrototiposOrdenados = prototipos.entries.sortedBy { entrada -> entrada.value.orden }

                listaNombreClustersOrdenados.forEach { (_, cluster) ->

                    val protosPorCluster = ListaProto()
                    val idCluster = cluster.id
                    protosPorCluster.nombre = cluster.nombre

                    // An odd size means the next row would fall in the right column. For example,
                    // 1 header + 1 filler + 3 prototypes = 5, so a filler goes at index 5 and the
                    // header lands at index 6, in the left column.
                    if (lista.size % 2 != 0 &&  tablet)
                    {
                        lista.add(Prototipo().apply { nombre = "" })
                    }

                    lista.add(Prototipo().apply {
                        nombre = "Header"
                        nombreCluster = cluster.nombre
                    })

                    if (tablet)
                        // Fills the right cell beside the header, so the first prototype starts a
                        // new grid row.
                        lista.add(Prototipo().apply { nombre = "" })


                    listaPrototiposOrdenados.forEach { (idProto, proto) ->

                        prototiposGlobalDisponibles[idProto] = proto //------------  almacenar

                        proto.clusters?.let { clustersProto ->
                            for ((_idCluster, _) in clustersProto)
                            {
                                // This check uses the outer idCluster, not the loop key. As a
                                // result, a prototype is added at most once per cluster, and only
                                // when its cluster map is non-empty and has a non-null entry for
                                // this cluster.
                                if (clustersProto[idCluster] != null )
                                {
                                    // If mostrarProtosPrincipales is true, only prototypes whose
                                    // principal is true are added, and a null principal is
                                    // skipped. If it is false, every prototype is added. A null
                                    // value is handled by the run block below.
                                    desarrollo.mostrarProtosPrincipales?.let { mostrarProtosPrincipaes ->
                                        if (mostrarProtosPrincipaes)
                                        {
                                            proto.caracteristicas?.principal?.let{ esPrincipal ->
                                                if ( esPrincipal)
                                                {
                                                    proto.nombreCluster = cluster.nombre
                                                    lista.add(proto)
                                                    protosPorCluster.prototipo.add(proto)
                                                }
                                            }
                                        }
                                        else
                                        {
                                            proto.nombreCluster = cluster.nombre
                                            lista.add(proto)
                                            protosPorCluster.prototipo.add(proto)
                                        }
                                    } ?: run {
                                        //  los proto que no tengan característica principal o están fuera de tabla de posición
                                        //  se agrega si no se tiene declarado mostrarprotosprinicipales
                                        proto.nombreCluster = cluster.nombre
                                        lista.add(proto)
                                        protosPorCluster.prototipo.add(proto)
                                    }
                                    break
                                }
                            }
                        }


                    } //-----------prototipos ordenados----------------

                } //---------clusters ordenados----------------

                context?.let {

                    val adapterProto = AdapterProtoRecycler(lista, it, prototiposGlobalDisponibles)

                    if (tablet) {
                        // Two columns, matching the filler rows added above for tablets.
                        recycler.layoutManager = GridLayoutManager(activity, 2)
                    } else {
                        recycler.layoutManager = LinearLayoutManager(activity)

                    }

                    recycler.adapter = adapterProto
                }

            } //-------------si lista de prototipos se ejecutó------------------------

        } //-------------si lista de clusters se ejecutó-------------------------


        return vista
    }

    //endregion
}
