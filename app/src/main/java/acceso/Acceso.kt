/*
 * Shows the CRM authorization page in a WebView, or shows the no-CRM label when the ConfigCRM
 * extra is absent or has no authorizeUri.
 */
package acceso

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import modelo.ConfigCRM
import mx.valrofen.R

/**
 * The advisor's access to the corporativo's CRM: its authorization page (configCRM.authorizeUri)
 * in a WebView.
 */
class Acceso : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acceso)
        findViewById<ImageView>(R.id.imgCerrar).setOnClickListener { finish() }
        val configCRM = intent.getSerializableExtra("configCRM") as ConfigCRM?
        val webAcceso = findViewById<WebView>(R.id.webAcceso)
        val authorizeUri = configCRM?.authorizeUri
        // A missing config and an empty URI both take this branch. The WebView is set to GONE, so
        // only the label takes up space.
        if (authorizeUri.isNullOrEmpty()) {
            findViewById<TextView>(R.id.lblSinCRM).visibility = View.VISIBLE
            webAcceso.visibility = View.GONE
        } else {
            // Setting a plain WebViewClient makes redirects of the authorization page load inside
            // this WebView instead of going to an external browser.
            webAcceso.settings.javaScriptEnabled = true
            webAcceso.webViewClient = WebViewClient()
            webAcceso.loadUrl(authorizeUri)
        }
    }
}
