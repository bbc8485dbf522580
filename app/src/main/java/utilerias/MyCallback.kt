package utilerias

import java.io.File

/** Recibe el archivo ya descargado (Utilerias.readDataOK). */
interface MyCallback {
    fun onCallback(file: File)
}
