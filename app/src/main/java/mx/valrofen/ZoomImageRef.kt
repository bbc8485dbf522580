/*
 * Opens a full-screen landscape view that shows the ImagenRef passed in the intent, using
 * Utilerias to load it into the single ImageView.
 */
package mx.valrofen

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import modelo.ImagenRef

import utilerias.Utilerias

class ZoomImageRef : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_zoom_image_ref)

        // The cast throws if the "imagenRef" extra is missing or is not an ImagenRef, so the
        // caller must always supply it.
        val imgRef: ImagenRef = intent.getSerializableExtra("imagenRef") as ImagenRef
        val IMG=findViewById<ImageView>(R.id.img)
        val util = Utilerias()
        // The application context is passed, not the activity itself.
        util.colocarImagen(imgRef, IMG,applicationContext)
    }
}
