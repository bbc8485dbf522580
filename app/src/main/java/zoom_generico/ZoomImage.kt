/*
 * Opens a single image as a landscape, full-screen activity. The window flags are set before the
 * layout is inflated, and the file named by the intent is decoded at full size with BitmapFactory
 * directly into the one ImageView.
 */
package zoom_generico

import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import mx.valrofen.R

/** Full-screen view of the image file at extra "ruta_media". */
class ZoomImage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_zoom_image_ref)
        findViewById<ImageView>(R.id.img).setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("ruta_media")))
    }
}
