/*
 * Downloads a zipped icon package described by a Firestore document, unpacks it into app storage
 * and lets screens point their items at the unpacked icons. descargaAssets reads the document
 * under the current corporativo's Media collection, writes a MediaBD row to Realm with id equal to
 * the document path, downloads the zip from Firebase Storage into a private directory, unpacks it
 * under filesDir/<nombre> and then saves the document path as a per-corporativo flag in
 * SharedPreferences. obtenerAssetsBandera reads that flag back. agregarIconosPrototipo finds the
 * MediaBD row by paquete.idMedia and resolves icon files in the same folder, so it finds them only
 * after descargaAssets has finished for that id.
 */
package utilerias

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import elvovo.Desarrollos
import io.realm.Realm
import java.io.File
import java.util.zip.ZipInputStream
import modelo.ImagenDescarga
import modelo.InfoDpto
import modelo.MediaBD

class DescargaMenu {




    /**
     * The snapshot listener is live and is not removed here. Its body runs once when attached and
     * again on every change to the document, and each run rewrites the Realm row and downloads the
     * zip again.
     */
    fun descargaAssets(path: String, context: Context){

        var db = FirebaseFirestore.getInstance()
        var corporativo = Utilerias().obtenerCorporativo(context)
        val docRef = db.collection("Corporativos").document(corporativo).collection("Media").document(path)
        docRef.addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, e ->

            if (e != null) {
                // On a listen error nothing is written to Realm, storage or preferences.
                Log.e("", "Listen failed!", e)
                return@EventListener
            }

            // The `!!` relies on Firestore passing a snapshot whenever e is null. A document that
            // does not exist has null data and is ignored.
            if (snapshot!!.data != null) {

                var imagen = snapshot.toObject(ImagenDescarga::class.java)!!
                Log.e("Parh", ""+imagen.path)


                // imagen.path is a slash-separated remote object path. For "a/b/icons.zip" the
                // filename is "icons.zip" and the parent "a/b" becomes the local directory name
                // "a_b".
                var file = File(imagen.path)

                val filename: String
                filename = file.name
                val storage = FirebaseStorage.getInstance()
                // Concatenating the File uses its toString, which is the path itself, so the
                // object is fetched from the bucket root plus imagen.path.
                val httpsReference = storage.getReferenceFromUrl("gs://storage-bucket-placeholder.appspot.com/"+file)

                // local directory named after the remote parent path
                val wrapper = ContextWrapper(context)
                var nombreDirectorio = file.parent
                nombreDirectorio = nombreDirectorio.replace("/", "_")
                // getDir creates the directory if it is absent, under the app's private data
                // directory.
                val directory = wrapper.getDir(nombreDirectorio, Context.MODE_PRIVATE)
                val destino = File(directory, filename)





                    // The row is written before the download starts, so MediaBD.path already names
                    // destino even if the download later fails. copyToRealmOrUpdate replaces the
                    // existing row with the same primary key, so repeated snapshots do not
                    // duplicate it.
                    var realm: Realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    // set the column values
                    var media = MediaBD()
                    media.nombre = imagen.nombre
                    media.id = path
                    media.idDesarrollo = imagen.idDesarrollo
                    media.activo = imagen.activo
                    media.firma = imagen.firma
                    media.eliminado = imagen.eliminado
                    media.path = destino.toString()
                    // Persist your data in a transaction
                    realm.copyToRealmOrUpdate(media)
                    realm.commitTransaction()
                    realm.close()


                    // getFile runs asynchronously, and its listeners run after this method has
                    // returned.
                    httpsReference.getFile(destino)
                            .addOnSuccessListener {
                                Log.e("Descarga", "Exito " + destino.path)
                                // The package is a zip of icons: they go to filesDir/<nombre>/, where agregarIconosPrototipo and AdapterMenu read them.
                                descomprimir(destino, File(context.filesDir, "" + imagen.nombre))
                                guardaAssetsBandera(path, context)
                            }
                            .addOnProgressListener { taskSnapshot ->
                                Log.e("Descarga", "" + taskSnapshot.bytesTransferred + "/" + taskSnapshot.totalByteCount)
                            }
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    Log.e("Descarga", "Completa " + snapshot.id + " " + destino.path)
                                }
                            }


            }
        })
    }


    /**
     * Streams entries one by one. Directory entries are skipped because mkdirs on each file's
     * parent creates them. An entry whose canonical path falls outside carpeta is dropped: with
     * carpeta /files/iconos, "img/a.png" is written to /files/iconos/img/a.png, while "../a.png"
     * resolves to /files/a.png and is skipped.
     */
    private fun descomprimir(zip: File, carpeta: File) {
        ZipInputStream(zip.inputStream()).use { entrada ->
            var elemento = entrada.nextEntry
            while (elemento != null) {
                val salida = File(carpeta, elemento.name)
                if (!elemento.isDirectory && salida.canonicalPath.startsWith(carpeta.canonicalPath + File.separator)) {
                    salida.parentFile?.mkdirs()
                    salida.outputStream().use { entrada.copyTo(it) }
                }
                elemento = entrada.nextEntry
            }
        }
    }

    /**
     * The key is prefixed with the corporativo, so each corporativo keeps its own flag. commit
     * writes synchronously before returning.
     */
    fun guardaAssetsBandera(media: String, context: Context){
        var sharedPreferences = context.getSharedPreferences("assetsGuardados", Context.MODE_PRIVATE)
        var prefsEditor = sharedPreferences.edit()
        val corporativo = Utilerias().obtenerCorporativo(context)
        prefsEditor.putString(corporativo+ "media", media)
        prefsEditor.commit()
        Log.e("Assets", "Guardado")
    }


    /**
     * Returns "" when nothing has been saved for the current corporativo and "error" when context
     * is null.
     */
    fun obtenerAssetsBandera(context: Context?) : String{
        Log.e("Assets", "Obtener")
        if (context != null) {
            var sharedPreferences = context.getSharedPreferences("assetsGuardados", Context.MODE_PRIVATE)
            val corporativo = Utilerias().obtenerCorporativo(context)
            return sharedPreferences.getString(corporativo+"media", "")!!
        }else{
            return "error"
        }

    }

    /**
     * Sets fileIcon and colorIcon on the given InfoDpto objects in place and returns the same
     * list. If the context, corporativo, assets, paquete or Realm row is missing, the list comes
     * back unchanged.
     */
    fun agregarIconosPrototipo ( caracteristicasArray :  List<InfoDpto>, applicationContext: Context?, media: String) : List<InfoDpto>{

        if (applicationContext != null) {


            var corporativo = Desarrollos.corporativo


            if(corporativo != null){

                var assets = corporativo.assets

                var paquete = assets?.paquete

                if(assets != null && paquete != null){

                var idMedia = paquete.idMedia

                // Looks up the row descargaAssets wrote, so paquete.idMedia must equal the
                // Firestore document path that was downloaded.
                var realm: Realm = Realm.getDefaultInstance()
                var media = realm.where(MediaBD::class.java).equalTo("id", idMedia).findFirst()

                if(media != null){
                    var nombreCarpeta = media.nombre

                    var iconos = assets.prototipo


                    // Each item's icon key is looked up in the prototipo map, and the `!!`
                    // requires that map once paquete exists. Items whose key is absent keep their
                    // previous fileIcon and colorIcon.
                    for(i in 0..caracteristicasArray.size-1){

                        Log.e("caracteristicasArray", "" + caracteristicasArray.get(i).icon)
                        var icono = iconos!![caracteristicasArray.get(i).icon]
                        if(icono != null){
                            Log.e("icono", "" + icono.nombre +" , " + icono.icono)

                            // Points at the same folder descomprimir fills. With nombre "iconos"
                            // and icono "alberca.png" this gives <filesDir>/iconos/alberca.png.
                            caracteristicasArray.get(i).fileIcon = File(applicationContext.filesDir.path + "/"+nombreCarpeta+"/" + icono.icono).absoluteFile

                            var color = icono.color

                            if(color != null){
                                // hexColor is stored without '#', so "FF0000" becomes "#FF0000".
                                caracteristicasArray.get(i).colorIcon = "#" + color.hexColor
                            }


                        }

                    }

                }

                }

            }
        }


        return caracteristicasArray
    }



}
