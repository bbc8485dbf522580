package secciones

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import menu_principal.FragmentDesarrollo
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
import modelo.UnidadCotizar
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent

/**
 * A fragmento subclass.
 * Use the [DisponibilidadID.newInstance] factory method to
 * create an instance of this fragmento.
 */
class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    lateinit var include_filtro: LinearLayout
    lateinit var layoutInfoDpto: LinearLayout
    lateinit var layoutInfoStatus: LinearLayout
    lateinit var linearContainer: LinearLayout
    lateinit var relaFach: RelativeLayout

    fun fachadaListado(){
        // 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE; facade and filter swap places, while
        // the container follows the facade.
        if (relaFach.visibility == 0){
            relaFach.visibility = 4
            include_filtro.visibility = 0
            linearContainer.visibility = 4
        } else {
            relaFach.visibility = 0
            include_filtro.visibility = 4
            linearContainer.visibility = 0
        }
        layoutInfoDpto.visibility = 8
        layoutInfoStatus.visibility = 0
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times per instance, and registering an already registered
        // subscriber makes EventBus throw.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun mostrarListado() {
        // Only valid while attached to an activity; otherwise this throws.
        val context = activity ?: throw NullPointerException()
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.activity_leads_listado)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp: WindowManager.LayoutParams = dialog.window!!.attributes
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, here 225 px each.
        wlp.y = 225
        wlp.x = 225
        wlp.gravity = Gravity.TOP or Gravity.LEFT
        // The attributes must be assigned back for the new position to take effect.
        dialog.window!!.attributes = wlp
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        //se anula el registro para el event bus
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private var desarrolloDetalleEstatico : DesarrolloDetalle?=null
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var clusterDetalleSeleccionado: ClusterDetalle

        fun newInstance() = DisponibilidadID()

        private var listaUnidades = ArrayList<UnidadCotizar>()

        /**
         * Returns the shared list itself, so callers' changes are seen by every instance.
         */
        fun getListaUnidades(): ArrayList<UnidadCotizar> {
            return listaUnidades
        }

        fun setListaUnidades(listaUnidades: ArrayList<UnidadCotizar>) {
            DisponibilidadID.listaUnidades = listaUnidades
        }

        fun getDesarrolloDetalleEstatico(): DesarrolloDetalle? {
            return desarrolloDetalleEstatico
        }

        fun setDesarrolloDetalleEstatico(desarrolloDetalleEstatico: DesarrolloDetalle?) {
            DisponibilidadID.desarrolloDetalleEstatico = desarrolloDetalleEstatico
        }



    }
}
