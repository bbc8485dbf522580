/*
 * Fills a device information screen with the manufacturer, model, SDK level and release, total and
 * used internal storage, density bucket, screen metrics, a stored error message and whether a
 * gyroscope and accelerometer exist. onCreate inflates the layout first, writes most labels
 * itself, then hands the screen metrics to datosPantalla and the stored error to errorCita.
 * Storage figures come from StatFs on the data directory and are rendered by formatSize.
 * getWifiName separately reports the connected network name.
 */
package informacion

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.TextView
import mx.valrofen.R

class Informacion : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The findViewById lookups below depend on this layout already being inflated.
        setContentView(R.layout.activity_informacion)

        val lblLibre : TextView = findViewById(R.id.lblLibre)
        val lblTotalMemori : TextView = findViewById(R.id.lblTotalMemori)
        val lblMemoriaUsada : TextView = findViewById(R.id.lblMemoriaUsada)
        val lblerror_descarga_desarrollo : TextView = findViewById(R.id.lblerror_descarga_desarrollo_json)
        val lblDensityName : TextView = findViewById(R.id.lblDensityName)
        val error_cita : TextView = findViewById(R.id.error_cita)

        findViewById<TextView>(R.id.lblManufacturado).text = Build.MANUFACTURER
        findViewById<TextView>(R.id.lblModel).text = Build.MODEL

        findViewById<TextView>(R.id.lblVersionSDK).text = ""+Build.VERSION.SDK_INT
        findViewById<TextView>(R.id.lblVersionRelease).text = Build.VERSION.RELEASE

        lblTotalMemori.text = ""+ formatSize(getTotalInternalMemorySize())
        // Used space is total minus available, and each figure is read from StatFs separately.
        var memoriaUsada = getTotalInternalMemorySize() - getAvailableInternalMemorySize()
        lblMemoriaUsada.text = ""+ formatSize(memoriaUsada)
        lblDensityName.text = ""+ getDensityName(applicationContext)

        datosPantalla()
        errorCita(error_cita)


        /** Ids */
        val lblacele : TextView = findViewById(R.id.lblacele)
        val lblgiro : TextView = findViewById(R.id.lblgiro)

        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        var giroscopio = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        var acelerometro = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // getDefaultSensor returns null when the device has no sensor of that type, which shows as
        // "No".
        if (giroscopio == null){
            lblgiro.text = "No"
        }else{
            lblgiro.text = "Si"
        }

        if (acelerometro == null){
            lblacele.text = "No"
        }else{
            lblacele.text = "Si"
        }

    }

    fun datosPantalla(){
        /** Ids */
        val lblDensity : TextView = findViewById(R.id.lblDensity)
        val lblAlto : TextView = findViewById(R.id.lblAlto)
        val lblAncho : TextView = findViewById(R.id.lblAncho)

        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getMetrics fills the passed DisplayMetrics in place, so the labels below read the values
        // it has just set.
        windowManager.defaultDisplay.getMetrics(metrics)

        lblDensity.text = ""+metrics.density

        lblAncho.text = ""+metrics.widthPixels

        lblAlto.text = ""+metrics.heightPixels

    }

    fun errorCita(error_cita: TextView){
        // Reads key "error" from the private preferences file "error_cita" and shows "no error"
        // when the key is absent.
        val preferences : SharedPreferences  = getSharedPreferences("error_cita", Context.MODE_PRIVATE)
        val error = preferences.getString("error","no error")
        error_cita.text = error
    }

    companion object {

        /**
         * Maps the density factor to the first bucket whose lower bound it reaches. For example,
         * 2.625 fails the 4.0 and 3.0 checks, passes 2.0 and gives "xhdpi", while 0.75 falls
         * through every check to "ldpi".
         */
        private fun getDensityName(context: Context): String {
            val density = context.resources.displayMetrics.density
            if (density >= 4.0) {
                return "xxxhdpi"
            }
            if (density >= 3.0) {
                return "xxhdpi"
            }
            if (density >= 2.0) {
                return "xhdpi"
            }
            if (density >= 1.5) {
                return "hdpi"
            }
            return if (density >= 1.0) {
                "mdpi"
            } else "ldpi"
        }

        /**
         * Converting both values to Long before multiplying keeps the product from overflowing.
         * For example, 7,000,000 blocks of 4096 bytes is 28,672,000,000 bytes, far beyond the Int
         * range.
         */
        fun getTotalInternalMemorySize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.getPath())
            val blockSize = stat.getBlockSize().toLong()
            val totalBlocks = stat.getBlockCount().toLong()
            return totalBlocks * blockSize
        }

        /**
         * Counts only the blocks available to the app, so this can be lower than the raw free
         * space, which makes the derived "used" figure larger.
         */
        fun getAvailableInternalMemorySize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.getPath())
            val blockSize = stat.getBlockSize().toLong()
            val availableBlocks = stat.getAvailableBlocks().toLong()
            return availableBlocks * blockSize
        }


        /**
         * Divides by 1 MB or 1 KB with integer division, which truncates, then groups the digits
         * in threes. For example, 5,368,709,120 bytes becomes 5120, printed as "5,120 MB". Values
         * under 1024 keep no suffix, so 500 prints as "500".
         */
        fun formatSize(size: Long): String {
            var size = size
            var suffix: String? = null
            val kb: Long = 1024
            val mb = kb * 1024
            if (size >= mb) {
                size /= mb
                suffix = " MB"
            } else if (size >= kb) {
                suffix = " KB"
                size /= kb
            }
            val resultBuffer = StringBuilder(java.lang.Long.toString(size))
            // Commas are inserted from the right, so earlier inserts never shift offsets still to
            // be used. For example, 1234567 gets a comma at offset 4 ("1234,567") and then at
            // offset 1 ("1,234,567").
            var commaOffset = resultBuffer.length - 3
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',')
                commaOffset -= 3
            }
            if (suffix != null) {
                resultBuffer.append(suffix)
            }
            return resultBuffer.toString()
        }

    }

    /**
     * Returns the SSID only when Wi-Fi is enabled and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR, and null otherwise.
     */
    fun getWifiName(context: Context): String? {

        val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (manager.isWifiEnabled) {
            val wifiInfo = manager.connectionInfo
            if (wifiInfo != null) {
                val state = WifiInfo.getDetailedStateOf(wifiInfo.supplicantState)
                if (state == NetworkInfo.DetailedState.CONNECTED||state == NetworkInfo.DetailedState.OBTAINING_IPADDR){
                    return wifiInfo.ssid
                }
            }
        }

        return null
    }

}
