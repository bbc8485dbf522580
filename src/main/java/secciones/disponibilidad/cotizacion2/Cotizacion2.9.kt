package secciones.disponibilidad.cotizacion2

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.droidbond.loadingbutton.LoadingButton
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.text.DecimalFormat
import java.text.NumberFormat
import modelo.CotizacionLocal
import modelo.DesarrolloDetalle
import modelo.UnidadDetalle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.cotizacion.FuncionesCRMCotizar
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeController
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeControllerActions
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(),
    DialogRecuperarCotizacion.ContactsAdapterListener {

    lateinit var btnEnviarCRM: LoadingButton
    lateinit var txtNombreCte: EditText
    lateinit var txtTelefonoCte: EditText
    lateinit var txtCorreoCte: EditText

    lateinit var swipeController: SwipeController

    lateinit var arrayUnidadesIndice: ArrayList<UnidadDetalle>

    lateinit var unidadActual: UnidadDetalle

    private var positionUnidad: Int = 0

    lateinit var desarrolloSeleccionado: DesarrolloDetalle

    lateinit var spinnerDepartamento: Spinner

    private var esquemaPago: String = ""

    private var precioLista: Double = 0.0

    lateinit var v1: EditText

    private var idCliente:String? =null

    fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.layout(0, 0, v.layoutParams.width, v.layoutParams.height)
        v.draw(c)
        return b
    }

    lateinit var recyclerEsquemas: RecyclerView

    private fun setupRecyclerView() {
        val swipeControllerActions = object : SwipeControllerActions() {
            override fun onRightClicked(position: Int) {
                getArrayEsquemas().removeAt(position)
                getAdapterX().notifyItemRemoved(position)
                // Rows after the removed one are rebound so they get their new positions.
                getAdapterX().notifyItemRangeChanged(position, getAdapterX().getItemCount())

            }
        }

        swipeController = SwipeController(swipeControllerActions)

        val itemTouchhelper = ItemTouchHelper(swipeController)
        itemTouchhelper.attachToRecyclerView(recyclerEsquemas)

        recyclerEsquemas.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Every RecyclerView draw is passed to swipeController so the swipe buttons get
                // painted.
                getSwipeController().onDraw(c)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onMessageEvent(event: MensajeBus) {
        // Code 5 sends the quote to the CRM, code 16 clears the chosen client, and any other code
        // is treated as a lead selection that carries a lead and an idCliente.
        if(event.codigo==5){
            // Without a chosen client a code 5 event does nothing.
            if(idCliente!=null){
                var valorU=0.0

                // An empty field leaves the value at 0.0.
                if(!(v1.text.toString().length==0)){
                    valorU=v1.text.toString().replace("$","").replace(",","").toDouble()
                }

                var cotizar= FuncionesCRMCotizar()
                // unidadActual must already be set and have a non-null idCRM, or this call throws.
                cotizar.registrarProspecto(applicationContext,idCliente!!,unidadActual.idCRM!!,valorU,precioLista,Utilerias().obtenerInfoVendedor(applicationContext),esquemaPago,btnEnviarCRM,desarrolloSeleccionado.divisa)

            }
        }else if(event.codigo==16){
            txtNombreCte.setText("")
            txtTelefonoCte.setText("")
            txtCorreoCte.setText("")

            // Once this is null, code 5 events are ignored until another lead is chosen.
            idCliente =null

            txtNombreCte.setEnabled(true)
            txtTelefonoCte.setEnabled(true)
            txtCorreoCte.setEnabled(true)

            btnEnviarCRM.visibility = View.GONE
        }
        else{
            Log.e("elcorreoes", event.lead.email)
            Log.e("hola :D", "" + event.idCliente)


            txtNombreCte.setText("" + event.lead.nombre + " " + event.lead.apellidos)
            txtTelefonoCte.setText(event.lead.telefono)
            txtCorreoCte.setText(event.lead.email)

            idCliente=event.idCliente

            // Only the "Asesor" user type gets locked fields and the send button. For other users
            // the fields stay editable.
            if (Utilerias().obtenerTipoUsuario(applicationContext).equals("Asesor")) {
                txtNombreCte.setEnabled(false)
                txtTelefonoCte.setEnabled(false)
                txtCorreoCte.setEnabled(false)
                btnEnviarCRM.visibility = View.VISIBLE
            }


        }


    }

    //EJECUCIÓN DE PERMISOS PARA LEER ESCRIBIR EN MEMORIA

    private fun validarPermiso(correo:Boolean){
        Dexter.withActivity(this)

            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    Log.e("onPermission","onPermissionGranted")
                    // The PDF is generated only after the permission is granted. A denial is only
                    // logged.
                    pdfCorasol(correo)
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {

                    // The request continues without a rationale, so the system dialog shows
                    // directly.
                    token!!.continuePermissionRequest()
                    Log.e("onPermission","onPermissionRationaleShouldBeShown")
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    Log.e("onPermission","onPermissionDenied")
                }

            }).check()
    }

    fun getIdCliente(): String? {
        return idCliente
    }

    fun setIdCliente(idCliente: String?) {
        this.idCliente = idCliente
    }

    override fun onContactSelected(cotizacion: CotizacionLocal, tipo: Int) {
        Log.e("tipo C " + tipo, "contact C " + (cotizacion.nombreUnidad ?: "a"))
        txtNombreCte.setText(cotizacion.nombreCandidato)
        txtCorreoCte.setText(cotizacion.correoCandidato)
        txtTelefonoCte.setText(cotizacion.telefonoCandidato)

        if (tipo == 2) {
            // Units are matched by id. If there is no match, or tipo is not 2, only the contact
            // fields are filled.
            val modelo = arrayUnidadesIndice.firstOrNull { it.id == cotizacion.idUnidad }
            if (modelo != null) {
                val formateador: NumberFormat = DecimalFormat("#,###")
                Log.e("Unidad existe", modelo!!.nombre.toString())

                unidadActual = modelo
                positionUnidad = arrayUnidadesIndice.indexOf(unidadActual)
                // The list index is used as the spinner position, so the spinner entries must be
                // in the same order as arrayUnidadesIndice.
                spinnerDepartamento.setSelection(positionUnidad)
                actualizarCotizacion()
            }
        }
    }
}
