package descarga

/** Marca de la descarga que ReadDataOkListener recibe; la hace FirebaseStorage. */
class DownloadFileFromURL
