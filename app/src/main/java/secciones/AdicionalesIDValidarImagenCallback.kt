/*
 * Receives an image file, shows it on the given AdicionalesID and stores it as that screen's
 * imagenNivel.
 */
package secciones

import java.io.File
import modelo.MediaBD
import utilerias.MyCallback

class AdicionalesIDValidarImagenCallback(val imagen:MediaBD,val id:String,val adicionales:AdicionalesID):MyCallback{
    override fun onCallback(file: File){
        adicionales.colocarImagenNivel(file)
        adicionales.imagenNivel = file

    }

}
