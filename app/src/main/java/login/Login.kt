/*
 * Sign-in screen that authenticates a user with Firebase by e-mail and password or anonymously as
 * a guest, loads the user's profile from the Firestore "Usuarios" collection and then opens the
 * main screen for the user's role. After a successful e-mail login the profile's corporativos
 * decide the path: more than one opens a picker dialog, otherwise the single key is stored
 * directly, and both paths end in abrirApp. abrirApp reads the stored corporativo back through
 * Utilerias, so that value must be saved before abrirApp runs. Shared preferences "infoAsesor"
 * hold the guest flag and advisor details, and "cerdencialUser" holds the remembered e-mail. A
 * reusable loading dialog is kept in a field across calls.
 */
package login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.rm.rmswitch.RMSwitch

import prirefen.MenuHomeDesarrollosPhone

import elvovo.Desarrollos

import informacion.Informacion

import java.util.ArrayList

import modelo.ListaCorporativo
import modelo.Usuario

import mx.valrofen.R

import utilerias.Utilerias

class Login : AppCompatActivity() {
    /**
     * Created lazily by startLoadingDialog on the first login attempt and reused afterwards, so
     * later attempts show the same dialog instead of building a new one.
     */
    var loadingDialog: Dialog?=null
    lateinit var auth: FirebaseAuth
    /**
     * Shows the wrong-credentials message on tablets only; phones get a custom toast instead, and
     * each login click blanks it first.
     */
    lateinit var lblError: TextView
    /**
     * "Remember me" switch: when on after a successful login the e-mail is saved, when off the
     * saved credential file is cleared.
     */
    lateinit var switchActivo: RMSwitch

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Hides the status bar for this screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val correo = findViewById<EditText>(R.id.txtCorreo)
        val pass = findViewById<EditText>(R.id.txtPassword)
        lblError= findViewById(R.id.lblError)
        switchActivo=findViewById(R.id.swRecordar)

        auth = FirebaseAuth.getInstance()


        btnLogin.setOnClickListener {
            // Clears any error left by a previous failed attempt before trying again.
            lblError.text=""
            // The guest flag is reset to false on every login attempt so a previous guest session
            // does not carry over; commit writes synchronously before the sign-in starts.
            val editor= getSharedPreferences("infoAsesor", Activity.MODE_PRIVATE).edit()
            editor.putBoolean("invitado",false)
            editor.commit()

            if (correo.text.toString()=="placeholder_usuario" && pass.text.toString()=="placeholder_password"){
                val intent= Intent(this,Informacion::class.java)
                startActivity(intent)
            }else{

                loginUser(correo.text.toString(), pass.text.toString())
            }
        }

        val recuperar = findViewById<TextView>(R.id.lblRecuperar)
        val invitado=findViewById<TextView>(R.id.lblInvitado)

        //##########  Acceso como  i n v i t a d o ##########//
        invitado.setOnClickListener {

            // Marks the session as a guest before signing in anonymously; the flag stays set even
            // if the anonymous sign-in fails.
            val editor= getSharedPreferences("infoAsesor", Activity.MODE_PRIVATE).edit()
            editor.putBoolean("invitado",true)
            editor.commit()

            auth.signInAnonymously()
                    .addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            val user = auth.currentUser

                            // The corporativo is stored before abrirApp because abrirApp looks it
                            // up from storage to choose the role.
                            Utilerias().guardarCorporativo("Urbania",applicationContext)
                            // cargar la informacion de Corporativo
                            val perfil=Usuario("Invitado",mapOf("Urbania" to true),user?.uid.toString(),"Invitado",mapOf("Urbania" to "4ZcUpTAsTwVXk28DkOfM"))
                            // If abrirApp finds no role for the stored corporativo it only shows
                            // an error toast and the screen stays open.
                            abrirApp(perfil)

                        } else {
                            Toast.makeText(baseContext,
                                    this.resources.getString(R.string.error_login),
                                    Toast.LENGTH_SHORT).show()

                        }
                    }
        }

        //##########  Recuperar Accesso ##########//
        recuperar.setOnClickListener {

            // Password-recovery dialog built by hand; it is not cancelable, so the close icon is
            // the only way out.
            val recuperarPass= Dialog(this)
            recuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
            recuperarPass.setCancelable(false)
            recuperarPass.setContentView(R.layout.alert_recuperar)
            recuperarPass.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // Transparent decor background lets the custom layout draw its own rounded or
            // full-screen look.
            recuperarPass.window?.decorView?.setBackgroundResource(android.R.color.transparent)


            val txtTitle=recuperarPass.findViewById<TextView>(R.id.alert_recuperar_lblTitulo)
            val foto=recuperarPass.findViewById<ImageView>(R.id.alert_recuperar_logo)
            val correo=recuperarPass.findViewById<EditText>(R.id.alert_recuperar_editCorreo)
            val btnRecuperar=recuperarPass.findViewById<TextView>(R.id.alert_recuperar_btnRecuperar)

            val fuente = Typeface.createFromAsset(assets,"fonts/Nexa-Light.otf")
            txtTitle.typeface=fuente
            correo.typeface=fuente
            btnRecuperar.typeface=fuente

            var origina="mx.valrofen.origina"
            var nombrePrograma= "mx.valrofen.origina"

            if(nombrePrograma ==origina){
                foto.setImageResource(R.drawable.logosplashblack)
            } else {
                foto.setImageResource(R.drawable.logo_mre)
            }

            btnRecuperar.setOnClickListener {

                // Blank e-mail shows an error toast instead of calling Firebase; when the reset
                // request fails nothing is shown to the user.
                if (correo.text.toString()!="") {
                    auth.sendPasswordResetEmail(correo.text.toString()).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Log.e("Recuperar", "Email sent.")
                            Toast.makeText(applicationContext, this.resources.getString(R.string.recuperar_correo), Toast.LENGTH_LONG).show()
                        }
                    }
                }else{
                    Toast.makeText(applicationContext,this.resources.getString(R.string.error_sin_email),Toast.LENGTH_SHORT).show()

                }
            }

            val imgClose=recuperarPass.findViewById<ImageView>(R.id.alert_recuperar_imgClose)
            imgClose.setOnClickListener {
                recuperarPass.dismiss()
            }





            recuperarPass.show()


        }

        //Cargar las credenciales guardadas del usuario
        obtenerCredencial(correo,pass)
    }

    /**
     * Fills the e-mail field from the "cerdencialUser" preferences; a stored value of length 0 or
     * 1 is treated as absent.
     */
    fun obtenerCredencial(txtCorreo : EditText,txtPass:EditText){
        val guardado  = this.getSharedPreferences("cerdencialUser", Activity.MODE_PRIVATE)
        Log.e("obtrener", "credencial")

        val user =guardado.getString("usuario","")!!
        if (user.length>1){
           val correo=guardado.getString("usuario","")!!
            txtCorreo.setText(correo)
            // Only the e-mail is remembered: a password stored by an earlier version is dropped,
            // not refilled.
            guardado.edit().remove("pwd").commit()

        }
    }

    /**
     * Does nothing, with no message, when either field is empty; otherwise shows the loading
     * dialog and signs in, and every branch afterwards dismisses it.
     */
    fun loginUser(email: String, password: String) {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            // The returned dialog is written back to the field so the listeners below dismiss the
            // same instance that was shown.
            loadingDialog=startLoadingDialog(true,loadingDialog)
            auth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            val user = auth.currentUser!!
                            // The remember switch is read only after authentication succeeds, so a
                            // failed login never saves the e-mail.
                            if(switchActivo.isChecked){
                                guardarCredencial(email)
                            }else{
                                val guardado  = this.getSharedPreferences("cerdencialUser", Activity.MODE_PRIVATE)
                                guardado.edit().clear().commit()
                            }
                            Log.e("User:id",""+user.uid.toString())

                            // The profile document id is the Firebase uid, so each account maps to
                            // exactly one document in "Usuarios".
                            val db=FirebaseFirestore.getInstance().collection("Usuarios").document(user.uid)
                            db.get().addOnSuccessListener { document: DocumentSnapshot? ->
                                startLoadingDialog(false,loadingDialog)

                                // toObject returns null when the document does not exist, which
                                // leads to the error toast below.
                                val perfil=document!!.toObject(Usuario::class.java)
                                Log.e("User:id","consulta dentro")
                                if (perfil !=null){
                                    Log.e("perfilx",perfil.nombre+" "+
                                            perfil.rol+" "+perfil.permiteReportarBugs)
                                    if (perfil.corporativos !=null){
                                        Log.e("sizze de corp",perfil.corporativos!!.size.toString())

                                        // For example two corporativos lead to the picker, where
                                        // the user's choice is stored before abrirApp; one
                                        // corporativo is stored directly.
                                        if (perfil.corporativos!!.size>1){ //mostrar el alert con el listado de corporativos

                                            mostrarListadoCorporativos(perfil.corporativos!!,perfil)

                                        }else{

                                            // With one entry this stores that key; with an empty
                                            // map nothing is stored and abrirApp uses whatever
                                            // corporativo was saved earlier. The boolean value is
                                            // not checked here, unlike in the picker.
                                            for ((k,v) in perfil.corporativos!!){
                                                Utilerias().guardarCorporativo(k,applicationContext)
                                            }
                                            abrirApp(perfil)

                                        }


                                        }else{
                                        // Profile exists but has no corporativos map, so no role
                                        // can be resolved.
                                        Log.e("sin_perfil","Perfil null")
                                        Toast.makeText(applicationContext,this.resources.getString(R.string.error_login),Toast.LENGTH_SHORT).show()

                                    }

                                }else{
                                    Log.e("sin_perfil","Perfil null")
                                    Toast.makeText(applicationContext,this.resources.getString(R.string.error_login),Toast.LENGTH_SHORT).show()
                                }

                            }.addOnFailureListener { exception ->
                                startLoadingDialog(false,loadingDialog)
                                // On a failed profile query only the log records it; the user sees
                                // the dialog close with no message.
                                Log.e("Error","error al consultar perfil " + exception)
                            }


                        } else {
                            startLoadingDialog(false,loadingDialog)
                           Log.e("Error","error en login " + task.exception )
                            // Tablets show the message inline in lblError, phones get a centered
                            // custom-layout toast.
                            if (Utilerias().isTabletDevice(applicationContext)){
                                lblError.text=this.resources.getString(R.string.login_usuario_contrasenia_incorrectos)
                            }else{

                                val inflater = this.layoutInflater
                                val vistaToast=inflater.inflate(R.layout.toastcustom, findViewById(R.id.toast_layout_root) as ViewGroup?)
                                vistaToast.findViewById<TextView>(R.id.text_toast).gravity=Gravity.CENTER
                                vistaToast.findViewById<TextView>(R.id.text_toast).text=this.resources.getString(R.string.error_email_password_incorrecto)
                               var toast= Toast(applicationContext)
                                toast.duration=Toast.LENGTH_SHORT
                                toast.setView(vistaToast)
                                toast.show()

                            }

                            // A failed login also forgets the remembered e-mail, so the next
                            // launch starts with an empty field.
                            borrarCredencial()

                        }
                    }
        }
    }


    /**
     * Copies the advisor details into "infoAsesor", then looks up the role whose key equals the
     * stored corporativo and opens the screen for the device type, passing the role as the "rol"
     * extra.
     */
    fun abrirApp(perfil : Usuario){


        // Skipped when the profile has no infoAsesor, leaving earlier advisor values in place.
        perfil.infoAsesor?.let {
            val ceditor= this.getSharedPreferences("infoAsesor", Activity.MODE_PRIVATE).edit()
            ceditor.putString("callcenter",it.callcenter)
            ceditor.putString("nombre",it.nombre)
            ceditor.putString("email",it.email)
            ceditor.putString("id",it.id)
            ceditor.putString("celular",it.celular)

            ceditor.commit()
        }

       perfil.roles?.let {
           for ((k, v) in it) {
               Log.e("roles", "$k $v")
           }
           Log.e("obtenerCorporativo"," es : "+Utilerias().obtenerCorporativo(applicationContext))

           // Example: roles {"A" to "admin", "B" to "ventas"} with stored corporativo "B" gives
           // "ventas"; a stored key missing from the map gives null and the error branch below.
           val corporol =it.get(Utilerias().obtenerCorporativo(applicationContext))
           corporol?.let { rol ->
               Log.e("corporol",rol)
               Utilerias().guardarRol(rol,applicationContext)
               if (Utilerias().isTabletDevice(applicationContext)){
                   startLoadingDialog(false,loadingDialog)
                   // Tablets open Desarrollos and phones open MenuHomeDesarrollosPhone, each with
                   // the resolved role.
                   val intent =  Intent(this,Desarrollos::class.java).putExtra("rol",corporol)
                   startActivity(intent)
               }else{
                   startLoadingDialog(false,loadingDialog)
                   val intent =  Intent(this,MenuHomeDesarrollosPhone::class.java).putExtra("rol",corporol)
                   startActivity(intent)
               }
               // Closes the login screen so Back from the main screen does not return here.
               finish()
           } ?: run {
               Log.e("Rol_null","lalalala")
               // No matching role: the dialog is closed and the user stays on the login screen.
               startLoadingDialog(false,loadingDialog)
               Toast.makeText(applicationContext,this.resources.getString(R.string.error_rol),Toast.LENGTH_SHORT).show()

           }

        } ?: Toast.makeText(applicationContext,this.resources.getString(R.string.error_rol),Toast.LENGTH_SHORT).show()


    }


    /**
     * Clears the whole "cerdencialUser" file, not just the e-mail key.
     */
    fun borrarCredencial(){
        val guardado  = this.getSharedPreferences("cerdencialUser", Activity.MODE_PRIVATE)
        guardado.edit().clear().commit()
    }

    /**
     * Only the e-mail is written; obtenerCredencial reads it back under the same "usuario" key.
     */
    fun guardarCredencial(usuario: String){
        val guardado  = this.getSharedPreferences("cerdencialUser", Activity.MODE_PRIVATE).edit()
        guardado.putString("usuario",usuario)
        guardado.commit()
        Log.e("guardado","Credencial")

    }

    /**
     * With an existing dialog it shows or dismisses it and returns it unchanged; with null it
     * builds a new one from alert_loading, shows it only when show is true and returns it. Called
     * with false and null it returns a hidden dialog that is never shown.
     */
    fun startLoadingDialog(show: Boolean,dialog: Dialog?): Dialog {



            if (dialog != null) {
                if (show) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                }
            } else {
                // sin dialogo previo: se crea uno nuevo

                val builder= AlertDialog.Builder(this)
                builder.setView(R.layout.alert_loading)
                val cargando= builder.create()
                if (show) {
                    cargando.show()
                }

                return  cargando
            }
            return dialog
    }


    /**
     * Picker for users with several corporativos; the choice is stored on tap, and the select
     * button then calls abrirApp, which reads that stored value.
     */
    @SuppressLint("NewApi")
    fun mostrarListadoCorporativos(corporativo: Map<String,Boolean>,perfil:Usuario){
        // Full-screen transparent window so the list layout controls its own framing; a tap
        // outside dismisses it without choosing.
        val alertDialog= Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.lista_corporativos)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        //######### cargar la logica para el layout controles##########//
        val btnSeleccionar= alertDialog.findViewById<TextView>(R.id.btnSeleccionar)
        val btnCancelar= alertDialog.findViewById<TextView>(R.id.btnCancelar)
        val recyCorporativo= alertDialog.findViewById<RecyclerView>(R.id.recyclerComparativos)


        btnCancelar.setOnClickListener {
            alertDialog.dismiss()
        }

        // Disabled until a row is tapped, so abrirApp cannot run before a corporativo has been
        // stored.
        btnSeleccionar.isEnabled=false

        btnSeleccionar.setOnClickListener {
            // abrirApp may finish this activity; the dialog is dismissed afterwards either way.
            abrirApp(perfil)
            alertDialog.dismiss()

        }
        val corporativos=ArrayList<ListaCorporativo>()

        // Only corporativos whose map value is true are listed, all starting unselected.
        for ((k,v) in corporativo){
            if (v){
                corporativos.add(ListaCorporativo(k,false))
            }
        }


        // Declared before the listener so the listener can refresh it; it is assigned below before
        // any click can reach the listener.
        var adaptador : AdapterCoroprativo?=null
        val layoutManager = LinearLayoutManager(applicationContext)

        val listener = object : ClickListenerDesarrollo {
            override fun onClick(vista: View, position: Int) {
                Log.e("onClick",position.toString()+"   "+corporativos.get(position).nombre)
                // Marks only rows whose name equals the tapped row's name. Example: rows A, B, C
                // with a tap on position 1 leave B selected and A and C cleared.
                if (corporativos.size-1 >=0){
                    (0 ..corporativos.size-1).forEach {
                        if(corporativos.get(position).nombre == corporativos.get(it).nombre)
                            corporativos.get(it).seleccionado=true
                        else
                            corporativos.get(it).seleccionado=false
                    }
                }
                adaptador!!.notifyDataSetChanged()
                btnSeleccionar.isEnabled = true

                //almacenar el corporativo seleccionado
                Utilerias().guardarCorporativo(corporativos.get(position).nombre,applicationContext)

            }
        }

        // The adapter shares the same list object, so the flag changes above appear after
        // notifyDataSetChanged.
        adaptador = AdapterCoroprativo(applicationContext, corporativos,listener)

        recyCorporativo.layoutManager=layoutManager
        recyCorporativo.adapter=adaptador



        // Only shown here; the caller has already dismissed the loading dialog before this runs.
        alertDialog.show()
    }



}
