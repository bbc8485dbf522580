/*
 * Builds the pages of a ViewPager: each Portada entry in the list becomes one page with up to
 * three cover images. Each cover shows either a logo or a name, depending on
 * mostrarLogoDesarrollos. A cover is loaded by Glide from a file path recorded in Realm, or
 * downloaded through Utilerias().readDataOK when there is no record or the file is gone. Tapping a
 * cover asks for the storage permission through Dexter and, once it is granted, opens
 * CajonActivity with that cover's id. No pager state is saved, so pages are always rebuilt from
 * the list.
 */
package elvovo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import io.realm.Realm

import java.io.File
import java.util.ArrayList

import cajon.CajonActivity

import modelo.ImagenRef
import modelo.MediaBD
import modelo.Portada

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

/**
 * context must be an Activity, because validarPermiso casts it. width and height are the pixel
 * size Glide resizes every cover to.
 */
class SlideDesarrollosAdapter (private val context : Context, private  val imageModelArrayList: ArrayList<Portada>,val width:Int, val height:Int,val mostrarLogoDesarrollos:Boolean):PagerAdapter(){

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * instantiateItem returns the inflated layout itself as the page key, so a view matches only
     * its own key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }



    /**
     * The key is the layout that instantiateItem added, so removing it detaches exactly that page.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)

    }

    /**
     * One page per Portada, and each page holds up to three covers.
     */
    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // The layout is inflated with attachToRoot false so that it can be added by hand at index
        // 0 further down.
        val imageLayout = inflater.inflate((R.layout.item_desarrollox), view, false)!!

        val imgDesarrollo1 = imageLayout
            .findViewById(R.id.imgDesarrollo1) as ImageView
        val imgDesarrollo2 = imageLayout
            .findViewById(R.id.imgDesarrollo2) as ImageView
        val imgDesarrollo3 = imageLayout
            .findViewById(R.id.imgDesarrollo3) as ImageView

        val lblNombre1 = imageLayout
            .findViewById(R.id.lblNombre1) as TextView
        val lblNombre2 = imageLayout
            .findViewById(R.id.lblNombre2) as TextView
        val lblNombre3 = imageLayout
            .findViewById(R.id.lblNombre3) as TextView

        val imgLogoDesarrollo = imageLayout
            .findViewById(R.id.imgLogoDesarrollo) as ImageView
        val imgLogoDesarrollo2 = imageLayout
            .findViewById(R.id.imgLogoDesarrollo2) as ImageView
        val imgLogoDesarrollo3 = imageLayout
            .findViewById(R.id.imgLogoDesarrollo3) as ImageView

        // The three slots follow the same rules. A null cover hides the image, the name and the
        // logo, so a page with only portada1 set shows a single cover. Slot 1 places its logo with
        // colocarImagenCrop, while slots 2 and 3 use colocarImagen.
        if (imageModelArrayList[position].portada1!=null){
            imgDesarrollo1.visibility=View.VISIBLE
            mostrarImagen(imageModelArrayList[position].portada1!!,imgDesarrollo1)
            if (mostrarLogoDesarrollos){
                lblNombre1.visibility=View.GONE
                imgLogoDesarrollo.visibility=View.VISIBLE
                Utilerias().colocarImagenCrop(imageModelArrayList[position].logo1,imgLogoDesarrollo,context)
            }
            else{
                imgLogoDesarrollo.visibility=View.GONE
                lblNombre1.visibility=View.VISIBLE
                lblNombre1.text = imageModelArrayList[position].nombre
            }
        }
        else{
            imgDesarrollo1.visibility=View.GONE
            lblNombre1.visibility=View.GONE
            imgLogoDesarrollo.visibility=View.GONE
        }

        if (imageModelArrayList[position].portada2!=null){
            imgDesarrollo2.visibility=View.VISIBLE
            mostrarImagen(imageModelArrayList[position].portada2!!,imgDesarrollo2)
            if (mostrarLogoDesarrollos){
                lblNombre2.visibility=View.GONE
                imgLogoDesarrollo2.visibility=View.VISIBLE
                Utilerias().colocarImagen(imageModelArrayList[position].logo2,imgLogoDesarrollo2,context)
            }
            else{
                imgLogoDesarrollo2.visibility=View.GONE
                lblNombre2.visibility=View.VISIBLE
                lblNombre2.text = imageModelArrayList[position].nombre2
            }
        }
        else{
            imgDesarrollo2.visibility=View.GONE
            lblNombre2.visibility=View.GONE
            imgLogoDesarrollo2.visibility=View.GONE
        }

        if (imageModelArrayList[position].portada3!=null){
            imgDesarrollo3.visibility=View.VISIBLE
            mostrarImagen(imageModelArrayList[position].portada3!!,imgDesarrollo3)
            if (mostrarLogoDesarrollos){
                lblNombre3.visibility=View.GONE
                imgLogoDesarrollo3.visibility=View.VISIBLE
                Utilerias().colocarImagen(imageModelArrayList[position].logo3,imgLogoDesarrollo3,context)
            }
            else{
                imgLogoDesarrollo3.visibility=View.GONE
                lblNombre3.visibility=View.VISIBLE
                lblNombre3.text = imageModelArrayList[position].nombre3
            }
        }
        else{
            imgDesarrollo3.visibility=View.GONE
            lblNombre3.visibility=View.GONE
            imgLogoDesarrollo3.visibility=View.GONE
        }



        // position is captured here, but the id is read from the list only when the view is
        // clicked. Hidden (GONE) covers keep a listener but cannot be tapped.
        imgDesarrollo1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                validarPermiso(imageModelArrayList[position].id1)
            }
        })

        imgDesarrollo2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                validarPermiso(imageModelArrayList[position].id2)
            }
        })
        imgDesarrollo3.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                validarPermiso(imageModelArrayList[position].id3)
            }
        })


        // The caller gets back the same view that was added, which isViewFromObject and
        // destroyItem rely on.
        view.addView(imageLayout, 0)
        return imageLayout
    }

    /**
     * Applies slot 1's visible-cover logic to one cover: it shows the image and then either the
     * cropped logo or the name.
     */
    private fun mostrarItem(
        imageView1: ImageView,
        mostrarLogoDesarrollos: Boolean,
        lblNombre1: TextView,
        imgLogoDesarrollo: ImageView,
        portada1: String,
        nombre: String,
        id1: String,
        logo1: ImagenRef
    ) {
        imageView1.visibility = View.VISIBLE
        mostrarImagen(portada1, imageView1)
        if (mostrarLogoDesarrollos) {
            lblNombre1.visibility = View.GONE
            imgLogoDesarrollo.visibility = View.VISIBLE
            Utilerias().colocarImagenCrop(logo1, imgLogoDesarrollo, context)
        } else {
            imgLogoDesarrollo.visibility = View.GONE
            lblNombre1.visibility = View.VISIBLE
            lblNombre1.text = nombre
        }

    }

    /**
     * Left empty together with saveState returning null, so nothing is restored, and pages come
     * only from imageModelArrayList.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    override fun saveState(): Parcelable? {
        return null
    }

    // Loads the locally stored image when available, otherwise downloads it
    fun mostrarImagen(portada:String,imageView1:ImageView){
        // Realm is initialised on every call before the default instance is opened, so this method
        // works even when called first.
        Realm.init(context)
       val realm = Realm.getDefaultInstance()
       // Looks up the stored media by the cover id. Only a record whose path exists on disk is
       // loaded locally; a missing record and a missing file both fall through to a download.
       val mediaBD= realm.where(MediaBD::class.java)
            .equalTo("id", portada)
            .findFirst()
        if (mediaBD!=null){
            if (File(mediaBD.path).exists()){
                Glide.with(context)
                    .load(mediaBD.path)
                    .apply(RequestOptions().override(width, height))
                    .placeholder(R.drawable.placeholder)
                    .into(imageView1)
            }
            else{
                descargarImagen(imageView1,context,portada)
            }
        }
        else{
            descargarImagen(imageView1,context,portada)
        }
        // The path is read from the managed object before this line, because Realm objects cannot
        // be used after the instance is closed.
        realm.close()
    }

    /**
     * Does nothing when imageView is null. Otherwise readDataOK hands back a File, and Glide loads
     * it with the same size and placeholder as the local path.
     */
    fun descargarImagen(
        imageView: ImageView?,
        context: Context,
        idMedia: String
    ) {
        if (imageView != null) {
            Utilerias().readDataOK(object : MyCallback {
                override fun onCallback(file: File) {
                    Log.e("onCallback", "Imagen descargada $file")
                    Glide.with(context)
                        .load(file)
                        .apply(RequestOptions().override(width, height))
                        .placeholder(R.drawable.placeholder)
                        .into(imageView)
                }
            }, idMedia, context)
        }
    }

    /**
     * Every tap checks WRITE_EXTERNAL_STORAGE. Navigation happens only inside onPermissionGranted,
     * so a denial leaves the user on the pager.
     */
    private fun validarPermiso(id:String) {
        val permissionListener: PermissionListener = object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                Log.e("idDesarrollo", id)
                // CajonActivity gets the tapped cover's id under the key "idDesarrollo".
                context.startActivity(
                    Intent(context, CajonActivity::class.java)
                        .putExtra("idDesarrollo", id)

                )
            }

            override fun onPermissionRationaleShouldBeShown(
                permission: PermissionRequest?,
                token: PermissionToken
            ) {
                // Continuing the token lets the system permission dialog go ahead; without it,
                // Dexter would leave the request pending.
                token.continuePermissionRequest()
                Log.e("onPermission", "onPermissionRationaleShouldBeShown")
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                // A denial is only logged, so the tap does nothing further.
                Log.e("onPermission", "onPermissionDenied")
            }
        }
        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        Dexter.withActivity(context as Activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(permissionListener).check()
    }



}
