/*
 * Fetches the Play Store web page for a fixed package id on a background thread and pulls out the
 * version shown on it. onPostExecute then logs that version next to MainActivity.currentVersion.
 */
package utilerias

import android.os.AsyncTask
import android.util.Log
import java.io.IOException
import mx.valrofen.MainActivity
import org.jsoup.Jsoup

/**
 * Reads the app's current version from its Play Store page.
 */
class GetVersionCode : AsyncTask<Void, String, String>() {
    /**
     * Finds elements whose own text contains "Current Version" and reads their siblings. Each
     * sibling overwrites newVersion, so the last one's text wins. Returns null on an IOException
     * or when the label is absent.
     */
    override fun doInBackground(vararg voids: Void): String? {

        var newVersion: String? = null
        try {
            val document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + "com.example.app" + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get()
            if (document != null) {
                val element = document.getElementsContainingOwnText("Current Version")
                for (ele in element) {
                    if (ele.siblingElements() != null) {
                        val sibElements = ele.siblingElements()
                        for (sibElem in sibElements) {

                            newVersion = sibElem.text()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return newVersion

    }

    /**
     * Runs on the main thread with the doInBackground result, and only logs it.
     */
    override fun onPostExecute(onlineVersion: String?) {
        super.onPostExecute(onlineVersion)
        if (onlineVersion != null && !onlineVersion.isEmpty()) {
        }
        Log.e("update", "Current version " + MainActivity.currentVersion + "playstore version " + onlineVersion)
    }
}
