package utilerias

import modelo.ClusterDetalle

/** Recibe el detalle de un cluster ya leído (FuncionesDisponibilidad.consultaCluster). */
interface MyCallbackClusterDetalle {
    fun onCallback(clusterDetalle: ClusterDetalle)
}
