/*
 * Builds the level map view for a parking cluster inside a LinearLayout. The image file is decoded
 * first, and then the layout is emptied. Next, each Mapeo whose idUnidad finds a unit in the
 * selected ClusterDetalle becomes a Mapping. Only if the image decoded is a
 * MapeoEstacionamientoPDF added, with those mappings and the file path. On phones the layout
 * height is first recomputed from the screen height, the image's intrinsic height and the display
 * density.
 */
package secciones.estacuinamiento

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import java.io.File
import java.io.FileInputStream

import modelo.ClusterDetalle
import modelo.Mapeo
import modelo.Mapping

import utilerias.Utilerias

class UtilsEstacionamiento {


    fun colocarImagenNivelPDF(file: File, linearLayout : LinearLayout,height : Int, mapeos: Map<String, Mapeo>?
                              , nivelSeleccionado: Int, clusterDetalleSeleccionado: ClusterDetalle, activity: FragmentActivity?, context: Context?,
                              screenHeigh : Double, id: String) {

        // Starting scale from the given height. The phone branch replaces it.
        var escalaImgMap = height.toDouble()/1700

        var drawableImg: Drawable? = null
        // Any decode failure leaves drawableImg null. The layout is still cleared below but gets
        // no view.
        try {
            var bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            // decodeStream returns null, without throwing, for a file that is no image
            if (bitmap != null) drawableImg = BitmapDrawable(bitmap)
        } catch (e: Exception) {
            Log.e("error", "" + e)
        }

        // Emptied before the checks, so a missing image or missing mapeos leaves the layout blank.
        linearLayout.removeAllViews()

        val coordenadas = ArrayList<Mapping>()


        Log.e("mapeos123",nivelSeleccionado.toString())
        if(mapeos != null) {
            // The map key is unused. Only the value's idUnidad and coordenadas matter.
            for ((key, value) in mapeos) {

                val unidades = clusterDetalleSeleccionado.unidadesEstacionamiento
                if(unidades != null) {
                    Log.e("mapeos", unidades.size.toString())
                    Log.e("mapeos",value.idUnidad.toString())
                    // Units missing from the cluster are logged and skipped, so coordenadas may
                    // hold fewer entries than mapeos.
                    val unidad = unidades[value.idUnidad]
                    if(unidad != null){
                        // The last two Mapping fields are passed as empty strings.
                        coordenadas.add( Mapping(value.coordenadas,value.idUnidad,"","") )
                    } else {
                        Log.e("mapeos", "null 2")
                    }
                } else {
                    Log.e("mapeos", "null 1")
                }

            }
        } else{
            Log.e("Mapeos", "MapeosIsNull")
        }

                    if (drawableImg != null) {

                        // activity is forced non-null here, so a null activity throws, but only
                        // once an image has decoded.
                        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val outMetrics = DisplayMetrics()
                        wm.defaultDisplay.getMetrics(outMetrics)

                        // On phones the container height is scaled from the screen height
                        if (!Utilerias().isTabletDevice(context!!)) {

                            val wmP = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            val outMetricsP = DisplayMetrics()
                            wmP.defaultDisplay.getMetrics(outMetricsP)

                            // Example: a screenHeigh of 2000 gives 2000/4015 ≈ 0.498. An intrinsic
                            // height of 1700 at density 2.0 then gives 1700 × 0.498 × 2 ≈ 1693.6,
                            // truncated by toInt to 1693.
                            escalaImgMap = screenHeigh / 4015.0;


                            val parms = linearLayout.layoutParams
                            Log.e("avers", drawableImg.intrinsicHeight.toDouble().toString() + "  " + escalaImgMap + "   " + outMetricsP.density.toDouble())
                            // The drawable is used only for its intrinsic height. The view below
                            // receives the file path instead.
                            parms.height = ((drawableImg.intrinsicHeight*escalaImgMap* outMetricsP.density).toInt())
                            Log.e("params.height", "" + parms.height)
                            linearLayout.layoutParams = parms

                        }



                        Log.e("escalaImgMap", escalaImgMap.toString())
                        val mapeoEstacionamientoPDF = MapeoEstacionamientoPDF(activity)
                        // A fixed scale, independent of escalaImgMap.
                        mapeoEstacionamientoPDF.escala = 0.79
                        Log.e("arrayCoordenadas", ""+coordenadas.size)

                        // The zero offsets and the 0 argument are passed as literal constants on
                        // every call.
                        mapeoEstacionamientoPDF.asignaCoordenadas(coordenadas, file.toString(), 0.0,0.0,0,id );

                        linearLayout.addView(mapeoEstacionamientoPDF)

                    }

                }

}
