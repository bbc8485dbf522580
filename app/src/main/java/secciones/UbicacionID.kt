/*
 * Shows a development's location on a Google map: a main marker with the development's logo as its
 * pin, default pins for places grouped by category, the address, a sketch image on tablets, and a
 * dialog that opens directions in Google Maps or Waze. onCreateView binds the views and asks for
 * the map asynchronously. onMapReady then configures the map, centres the camera, adds the main
 * marker and calls actualizar, which draws every place and builds the category menu whose taps
 * choose which places are shown. agregarMarker takes the main pin from media stored locally
 * through Realm, or fetches it through descargaPin. actualizaDesarrollo swaps the development and
 * reruns onMapReady, so gmap must already be set when it is called.
 */
package secciones

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.firestore.GeoPoint

import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo

import modelo.Categoria
import modelo.DesarrolloDetalle
import modelo.Lugar
import modelo.MediaBD
import modelo.Ubicacion

import mx.valrofen.R

import remoto.Servicios

import secciones.ubicacion.AdpterCategorias
import secciones.ubicacion.FuncionesUbicacion
import secciones.ubicacion.InformacionMarker

import utilerias.MyCallback
import utilerias.Utilerias

import zoom_generico.ZoomImage

class UbicacionID : FragmentDesarrollo(), OnMapReadyCallback {
    var imgCroquis: ImageView? = null
    /**
     * The sketch's local file, set by the callback given to colocarImagen in actualizar. It stays
     * null until then, and both the sketch tap and the send button check it before use.
     */
    var file: File? = null
    lateinit var recyclerMenu:RecyclerView
    lateinit var lblDireccion: TextView
    /**
     * Assigned only in onMapReady. The category taps, agregarMarker, descargaPin and
     * actualizaDesarrollo all use it, so calling them before the map is ready throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gmap: GoogleMap
    /**
     * Filled from the "datosCte" preferences in onCreateView only when a mail is stored there;
     * otherwise both stay empty.
     */
    var nombreCte = ""
    var correoCte = ""


    /**
     * Runs when getMapAsync delivers the map, and again on every actualizaDesarrollo call, so all
     * map settings and the style are reapplied each time.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        gmap = googleMap
        gmap.mapType = GoogleMap.MAP_TYPE_NORMAL
        gmap.isTrafficEnabled = false
        gmap.isIndoorEnabled = false
        gmap.isBuildingsEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = true
        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        gmap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.estilomapa))
        val adapter: InformacionMarker = InformacionMarker(context)
        gmap.setInfoWindowAdapter(adapter)
        // When the location or its coordinates are null, there is no camera move and no main
        // marker, but actualizar is still called (and it only logs if ubicacion itself is null).
        val ubicacion=desarrollo.ubicacion
        if (ubicacion!=null && ubicacion.coordenadas!=null ){
            val position: LatLng = LatLng(ubicacion.coordenadas!!.latitude, ubicacion.coordenadas!!.longitude)
            // Zoom 15 frames the development itself; the camera animates rather than jumping.
            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15F))
            // Passing true makes agregarMarker use the location's logo as the pin instead of the
            // default marker.
            agregarMarker(Lugar(GeoPoint(ubicacion.coordenadas!!.latitude,ubicacion.coordenadas!!.longitude),
                ubicacion.logo,
                ubicacion.direccion,
                ubicacion.nombre),true)
        }


        // Runs after the main marker is added, so the place markers are drawn on top of it. Each
        // call builds a fresh category list and adapter.
        actualizar(ubicacion)


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.fragment_ubicacion_id, container, false)
        // imgCroquis is bound only on tablets. On phones it stays null, so actualizar skips the
        // sketch and the safe call below never attaches the zoom listener.
        if (Utilerias().isTabletDevice(context)) {
            imgCroquis = view.findViewById(R.id.imgCroquis)
        }
        lblDireccion = view.findViewById(R.id.lblDireccion)
        val btnComoLlegar: Button = view.findViewById(R.id.btnComoLlegar)
        recyclerMenu = view.findViewById(R.id.recyclerCategorias)
        // getMapAsync reports back to onMapReady later, so nothing in this method may touch gmap.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this) // Obtienes una instancia del mapa.

        val btnEnviarA: Button = view.findViewById(R.id.btnEnviarA)
        var activity=getActivity()
        // The send button is hidden when there is no server root or no stored mail. If the
        // fragment has no activity, the button keeps its layout visibility.
        if(Servicios.urlRoot==null){
            btnEnviarA.setVisibility(View.GONE)
        }else {
            if (activity != null) {
                val prefs = activity.getSharedPreferences(
                    "datosCte",
                    Context.MODE_PRIVATE)
                var mail = prefs.getString("correo", "")
                // Both getString calls fall back to "", so the !! operators rely on that default.
                if (mail!!.isEmpty()) {
                    btnEnviarA.setVisibility(View.GONE)
                } else
                {
                    btnEnviarA.setText(resources.getString(R.string.btn_enviar, prefs.getString("nombre","")))
                    correoCte= prefs.getString("correo","")!!
                    nombreCte=prefs.getString("nombre","")!!
                    btnEnviarA.setVisibility(View.VISIBLE)
                }
            }
        }
        // The click only logs the sketch path, and only once file is set.
        btnEnviarA.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val archivo=file
                if (archivo!=null) {

                    Log.e("fileUri",archivo.path)
                }
            }

        })


        if (activity != null) {
            // The font is applied only while the fragment is attached to an activity, since the
            // assets come from it.
            val myTypeface =  Typeface.createFromAsset(activity.assets, "fonts/Nexa-Light.otf");
            lblDireccion.setTypeface(myTypeface);
        }

        // A tap opens the zoom screen only once the sketch fetched in actualizar has set `file`.
        imgCroquis?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (file != null) {
                    val i = Intent(context, ZoomImage::class.java)
                    i.putExtra("ruta_media", file!!.absoluteFile.toString())

                    if (context != null) {
                        requireContext().startActivity(i)
                    }
                }
            }

        })

        btnComoLlegar.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                menuComoLllegar()
            }

        })

        // Shows a toast when no development is set; the view is still returned as usual.
        if(desarrollo==null){
            Toast.makeText(context,resources.getString(R.string.error_desarrollo_null),Toast.LENGTH_SHORT).show()
        }
        return view
    }


  /**
   * Fills the address, keeps only the categories that have places, draws all their markers, then
   * builds the category menu and picks its layout. A null location only logs.
   */
  fun actualizar(ubic:Ubicacion?){
      if (ubic != null) {
          // Menu positions index this filtered list, not the original categories map, so a
          // category with null lugares never gets a row.
          val listaCategorias= mutableListOf<Categoria>()
          if (imgCroquis != null) {
              if (ubic.croquis != null) {
                  val media=ubic.croquis!!.idMedia
                  if (media != null) {
                      // `file` is what the sketch tap opens in ZoomImage: the sketch's file, set
                      // once it is on the device (at once, or when its fetch completes). It stays
                      // unset when the sketch or its `idMedia` is null.
                      Utilerias().colocarImagen(ubic.croquis,imgCroquis!!,context) { file = it }
                  }
              }
          }

          lblDireccion.setText(ubic.direccion)
          val categorias=ubic.categorias
          if(categorias!=null){
              // The key is ignored; the map's iteration order decides the order of the menu rows.
              for((key,categoria) in categorias) {
                  val lugares=categoria.lugares
                  if(lugares!=null){
                      listaCategorias.add(Categoria(categoria.nombre,lugares))
                  }
              }
          }
          // At first every place of every category is drawn, which matches the unselected state
          // (posicionSeleccionada == null).
          for(categoria in listaCategorias){
              if(categoria.lugares!=null){
                  mostrarLugares(categoria.lugares!!)
              }
          }
          // Captured by the listener below and shared by all its taps. Null means all places are
          // shown; otherwise it holds the position of the single category on display.
          var posicionSeleccionada:Int?=null
          val ctx = context
          if(ctx!=null) {
              // The row colour given to the adapter is white on phones and black on tablets.
              var color = ContextCompat.getColor(ctx,R.color.blanco)
              if (Utilerias().isTabletDevice(context)) {
                  color = ContextCompat.getColor(ctx,R.color.black)
              }
              var menu = object : ClickListenerMenu {


                  // Each tap clears the map, re-adds the main marker, then toggles the selection.
                  // Example: tapping 1 with nothing selected shows only category 1, turns its
                  // label black and sets the selection to 1. Tapping 1 again shows all places,
                  // sets the label to the text colour and clears the selection. Tapping 2 while 1
                  // is selected shows only category 2 and sets the selection to 2.
                  override fun onClick(vista: View, posicion: Int) {
                      gmap.clear()
                      // Without coordinates the map stays cleared and the selection does not
                      // change.
                      if (ubic.coordenadas != null) {
                          agregarMarker(
                              Lugar(
                                  GeoPoint(
                                      ubic.coordenadas!!.latitude,
                                      ubic.coordenadas!!.longitude
                                  ),
                                  ubic.logo,
                                  ubic.direccion,
                                  ubic.nombre
                              ), true
                          )
                          if (posicionSeleccionada == null) {
                              if (listaCategorias[posicion].lugares != null) {
                                  mostrarLugares(listaCategorias[posicion].lugares!!)
                              }
                              val label =
                                  vista.findViewById<TextView>(mx.valrofen.origina.R.id.lblCategoriaUbicacion)
                              label.setTextColor(
                                  ContextCompat.getColor(
                                      ctx,
                                      R.color.black
                                  )
                              )
                              posicionSeleccionada = posicion
                          } else {
                              if (posicionSeleccionada == posicion) {
                                  for (categoria in listaCategorias) {
                                      if (categoria.lugares != null) {
                                          mostrarLugares(categoria.lugares!!)
                                      }
                                  }
                                  val label =
                                      vista.findViewById<TextView>(mx.valrofen.origina.R.id.lblCategoriaUbicacion)
                                  label.setTextColor(
                                      ContextCompat.getColor(
                                          ctx,
                                          R.color.texto
                                      )
                                  )
                                  posicionSeleccionada = null
                              } else {
                                  if (listaCategorias[posicion].lugares != null) {
                                      mostrarLugares(listaCategorias[posicion].lugares!!)
                                  }
                                  val label =
                                      vista.findViewById<TextView>(mx.valrofen.origina.R.id.lblCategoriaUbicacion)
                                  label.setTextColor(
                                      ContextCompat.getColor(
                                          ctx,
                                          R.color.black
                                      )
                                  )
                                  posicionSeleccionada = posicion
                              }
                          }
                      }
                  }
              }
              val adapterCategoria =
                  AdpterCategorias(
                      listaCategorias,
                      menu, ctx, color
                  )

              recyclerMenu.adapter=adapterCategoria

          }

          // Tablets get a two-column grid; phones get a single-column list.
          if (Utilerias().isTabletDevice(context)) {
              recyclerMenu.layoutManager = GridLayoutManager(context,2)
          }else{
              recyclerMenu.layoutManager = LinearLayoutManager(context)
          }

      }else{ Log.e("ubicacion","ubicacion es null")}
    }

    /**
     * Builds one marker. A main marker uses the place's miniature as an 80×80 pin when the file is
     * on disk, or a downloaded pin otherwise. Other places get the default pin.
     */
    fun agregarMarker(lugar: Lugar, isMarkerPrincipal: Boolean) {
        val markerOptions = MarkerOptions()
        // Without coordinates, no position is set on the options.
        if(lugar.coordenadas != null){
            markerOptions.position(LatLng(lugar.coordenadas!!.latitude, lugar.coordenadas!!.longitude))
        }

        if (isMarkerPrincipal) {
            // DescargaImagen is called for the miniature in both branches; the local-file check
            // below runs right after it in this same call.
            Utilerias().DescargaImagen(lugar.miniatura, context)
            val miniatura = lugar.miniatura
            // A main marker whose miniature or idMedia is null is not added at all.
            if (miniatura != null && miniatura.idMedia != null) {
                val idMedia: String = miniatura.idMedia!!
                // The Realm record keyed by the media id holds the local path of the downloaded
                // file.
                val mediaBD: MediaBD? = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", idMedia).findFirst()
                if (mediaBD != null) {
                    Log.e("FI",mediaBD.path)
                    val ruta = mediaBD.path
                    val archivo: File = File(mediaBD.path)
                    // If the file is present, it is decoded and scaled right away and the marker
                    // is added now. If the file or its record is missing, descargaPin adds the
                    // marker later, from its callback.
                    if (archivo.exists()){
                        val inputStream: InputStream = FileInputStream(ruta)
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        val smallMarker: Bitmap =
                            Bitmap.createScaledBitmap(bitmap, 80, 80, false)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker))

                        val marker=gmap.addMarker(markerOptions)
                        // The marker's tag carries the Lugar it was built from.
                        marker.tag = lugar
                    } else {
                      descargaPin(markerOptions,lugar, idMedia)
                   }
                } else {
                   descargaPin(markerOptions,lugar, idMedia)
               }
            }


        } else {
          // Non-main places always use the default pin, whatever their miniature is.
          markerOptions.icon(BitmapDescriptorFactory.defaultMarker())
          Utilerias().DescargaImagen(lugar.miniatura, context)
           val marker=gmap.addMarker(markerOptions)
            marker.tag = lugar
        }


    }

    /**
     * Asks readDataOK for the media with this id and adds the marker once the callback delivers
     * the file. context!! throws if the fragment is detached when this runs.
     */
    fun descargaPin(markerOptions: MarkerOptions, lugar: Lugar, media:String){
        Utilerias().readDataOK(object : MyCallback {
            override fun onCallback(f: File) {
                Log.e("Descargado", "Listo")
                if(f.exists()) {
                    Log.e("f.exists", "Existe")
                } else {
                    Log.e("f.exists", "NOOOOOO")
                }
                // Unlike the local path in agregarMarker, the downloaded bitmap is used at full
                // size, without scaling to 80×80.
                val myImg = BitmapFactory.decodeStream(FileInputStream(f))
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(myImg))
                val marker=gmap.addMarker(markerOptions)
                marker.tag = lugar
            }
        }, media, context!!
        )
    }


    /**
     * Places without coordinates are skipped; every other place is added with the default pin.
     */
    fun mostrarLugares(lugares: Map<String, Lugar>) {
        for((key,lugar) in lugares){
            if(lugar.coordenadas != null){
                agregarMarker(lugar, false)
            }
        }

    }

     /**
      * Replaces the shown development and redraws the map from its location: the old markers are
      * cleared, then the camera, main marker, address, category list and places are set again.
      */
     override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        this.desarrollo=desarrolloDetalle
        // gmap is lateinit, so this throws if it is called before the first onMapReady.
        gmap.clear()
        onMapReady(gmap)
    }

    /**
     * Shows a full-screen dialog with a transparent background and three choices. Maps and Waze
     * read the development's coordinates at the moment of the tap, open the matching app through
     * FuncionesUbicacion, and then dismiss. Without coordinates they only dismiss.
     */
    private fun menuComoLllegar() {
        val activity=getActivity()
        if (activity != null) {
            val dialog = Dialog(activity, android.R.style.Theme_Dialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.como_llegar)
            dialog.getWindow()
                ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(true)
            dialog.window
                ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // The window size is set after setContentView, so the dialog fills the screen rather
            // than wrapping its content.
            dialog.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window
                ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lblCancelar=dialog.findViewById<TextView>(R.id.lblCancelar)
            val lblMaps=dialog.findViewById<TextView>(R.id.lblMaps)
            val lblWaze=dialog.findViewById<TextView>(R.id.lblWaze)

            lblCancelar.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }

            })

            lblMaps.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // desarrollo is read when the label is tapped, so after actualizaDesarrollo
                    // the route goes to the new development.
                    if (desarrollo.ubicacion!=null){
                        if( desarrollo.ubicacion!!.coordenadas!=null) {
                            FuncionesUbicacion().abrirGoogleMaps(
                                getActivity(),
                                desarrollo.ubicacion!!.coordenadas!!.latitude,
                                desarrollo.ubicacion!!.coordenadas!!.longitude
                            )
                        }
                    }
                    dialog.dismiss()
                }

            })

            lblWaze.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if (desarrollo.ubicacion!=null){
                        if( desarrollo.ubicacion!!.coordenadas!=null) {
                            FuncionesUbicacion().abrirWaze(getActivity(), desarrollo.ubicacion!!.coordenadas!!.latitude,desarrollo.ubicacion!!.coordenadas!!.longitude)
                        }
                    }
                    dialog.dismiss()
                }

            })
            // The dialog closes on Cancelar, after either app choice, or on a touch outside it.
            dialog.show()
        }

    }

}
