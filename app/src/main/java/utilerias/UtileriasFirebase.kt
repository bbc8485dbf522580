package utilerias

import android.app.Activity
import android.content.Context
import mx.valrofen.MainActivity

class UtileriasFirebase {

    /** Toma la versión instalada y la compara en el log con la de la tienda (GetVersionCode). */
    fun obtenerVersionApp(context: Context, activity: Activity) {
        MainActivity.currentVersion = context.packageManager.getPackageInfo(activity.packageName, 0).versionName
        GetVersionCode().execute()
    }
}
