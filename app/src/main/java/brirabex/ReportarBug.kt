/*
 * Shows the web page named by the launching intent's "urlReporteBugs" extra in a WebView, with
 * JavaScript on and file and content access off. A black-tinted progress bar stays visible until
 * the page finishes loading, and then the replacement WebViewClient hides it. Screen dimensions
 * are read only so they can be logged.
 */
package brirabex

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import mx.valrofen.R

class ReportarBug : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brirabex)
        val myWebView: WebView = findViewById(R.id.webView)
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        // The non-null assertion throws if the layout has no progressBar, and multiplying by black
        // makes the spinner draw black.
        bar!!.indeterminateDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)


        // The argument is a percentage, and it works with the overview and wide-viewport settings
        // below to set how far out the page first renders.
        myWebView.setInitialScale(1);

        myWebView.setWebChromeClient(WebChromeClient())



        val webSettings = myWebView.settings


        webSettings!!.allowFileAccess = false
        webSettings!!.allowContentAccess = false
        webSettings!!.pluginState = WebSettings.PluginState.ON
        // Only this last plugin state takes effect.
        webSettings!!.pluginState = WebSettings.PluginState.ON_DEMAND
        myWebView.webViewClient = WebViewClient()
        webSettings!!.javaScriptEnabled = true
        webSettings!!.setLoadWithOverviewMode(true);
        webSettings!!.setUseWideViewPort(true);

        // These metrics feed only the log line before loading.
        val metrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(metrics)
        val height = metrics.heightPixels
        val width = metrics.widthPixels





        // Hides the progress bar once the page has loaded and keeps navigation inside the WebView
        myWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                bar.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {
                return false
            }
        }

        Log.e("wweeeb", width.toString() + "-" + height.toString())
        myWebView.loadUrl(intent.getStringExtra("urlReporteBugs"))


    }
}
