/*
 * Everything happens in onCreate: the intent's "nosotros" and "esUrlExterna" extras pick the path.
 * The external path ends the activity before any layout is set, so no view of activity_nosotros
 * exists in that case.
 */
package nosotros

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import mx.valrofen.R

/**
 * The corporativo's "about us" page: shown in a WebView, or handed to the browser when
 * esUrlExterna is set.
 */
class Nosotros : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which is still parsed or loaded as given.
        val url = intent.getStringExtra("nosotros") ?: ""
        if (intent.getBooleanExtra("esUrlExterna", false)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            finish()
            return
        }
        setContentView(R.layout.activity_nosotros)
        val webNosotros = findViewById<WebView>(R.id.webNosotros)
        webNosotros.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webNosotros.webViewClient = WebViewClient()
        webNosotros.loadUrl(url)
        findViewById<ImageView>(R.id.imgCerrar).setOnClickListener { finish() }
    }
}
