/*
 * Dexter single-permission listener that only logs grants and denials, so it returns no result to
 * whoever asked.
 */
package elvovo

import android.util.Log

import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class ValidarPermisoListener: PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        Log.e("onPermission", "onPermissionGranted")
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken) {
        // Continuing the token lets Dexter go on to the system prompt without showing a rationale
        // first.
        token.continuePermissionRequest()
        Log.e("onPermission", "onPermissionRationaleShouldBeShown")
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        Log.e("onPermission", "onPermissionDenied")
    }
}
