/*
 * Captures a prospect's details and either saves them as a document under the current corporate's
 * Leads collection in Firestore or, for users who are not "Broker", hands the form to
 * FuncionesCRMSalesForce.consultaCRM. onCreate reads the intent extras (configCRM, a JSON array of
 * leads, tipoUsuario and an optional lead) and fills the contact-media spinner from
 * Desarrollos.corporativo. The development spinner is filled later by the consultaRoles snapshot
 * listener. The two spinners' selection listeners write the fields contacto and desarrollo, which
 * the register button passes to actualizar or registrar; both close the activity when the write
 * succeeds. onDestroy removes the role listener that consultaRoles stored.
 */
package registro

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.GsonBuilder

import crm.FuncionesCRMSalesForce

import elvovo.Desarrollos

import modelo.ConfigCRM
import modelo.Corporativo
import modelo.DesarrolloResumen
import modelo.Leads
import modelo.MediosContacto
import modelo.Roles

import mx.valrofen.R

import utilerias.Utilerias

class Registro : AppCompatActivity() {
    /**
     * Parsed in onCreate from the "arrayLeads" JSON extra and read by both the search and the
     * register scans, so it must not be touched before onCreate assigns it.
     */
    lateinit var arrayProspectos: List<Leads>
    /**
     * Hidden right after setup and again in the Firestore callbacks; nothing in this class makes
     * it visible.
     */
    lateinit var progressRegistro: ProgressBar
    /**
     * Kept as a field rather than a local because the consultaRoles listener replaces its adapter
     * and selection listener on every role snapshot.
     */
    lateinit var spinnerDesarrollo: Spinner

    /**
     * Starts as the error_sin_seleccion text and is then overwritten by the development spinner
     * with the chosen nombreCorto, or "" when that is null. Choosing the placeholder at position 0
     * stores the placeholder text.
     */
    var desarrollo: String = ""
    /**
     * Holds the name of the chosen contact medium. Like desarrollo, it starts as the
     * error_sin_seleccion text until the spinner reports a selection.
     */
    var contacto: String = ""
    /**
     * Set to the matched lead's vendedor by the Broker email search.
     */
    var vendedorOriginal:String = ""
    /**
     * Replaced by the "configCRM" extra when the intent carries one, otherwise the default
     * instance stays; only passed on to consultaCRM.
     */
    var configCRM: ConfigCRM = ConfigCRM()
    /**
     * Rebuilt on every role snapshot, with a placeholder at index 0 followed by the permitted
     * developments. Its indices match spinnerDesarrollo positions, which the search relies on when
     * it calls setSelection(j).
     */
    var desarrolloPermiso: ArrayList<DesarrolloResumen> =  ArrayList<DesarrolloResumen>()
    /**
     * Set by consultaRoles and removed in onDestroy.
     */
    var registroRoles: ListenerRegistration? = null

   override fun onCreate(savedInstanceState: Bundle?) {
       this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
           WindowManager.LayoutParams.FLAG_FULLSCREEN);
       // Tablets are locked to landscape and other devices to portrait; the window flag and
       // orientation are applied before super.onCreate and setContentView.
       val util = Utilerias()
       if (util.isTabletDevice(applicationContext)) {
           requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
       } else {
           requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
       }
       super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro)
        // Both selections begin as the same "no selection" text, so a save made before either
        // spinner reports a choice sends that text as desarrollo and medioContacto.
        desarrollo = resources.getString(R.string.error_sin_seleccion); contacto = desarrollo
        // Configuraciones globales
        configCRM = intent.getSerializableExtra("configCRM") as ConfigCRM? ?: configCRM

        // Views are looked up once; the click listeners below capture these local references.
        this.progressRegistro = findViewById(R.id.progressRegistro)
        val txtEmail = findViewById<EditText>(R.id.txtEmail)
        val txtNombre = findViewById<EditText>(R.id.txtNombre)
        val txtTelefono = findViewById<EditText>(R.id.txtTelefono)
        val btnRegistrar = findViewById<Button>(R.id.btnRegistrar)
        val imgCerrar = findViewById<ImageView>(R.id.imgCerrar)
        val txtApellidos = findViewById<EditText>(R.id.txtApellidos)
        val txtCelular = findViewById<EditText>(R.id.txtCelular)
        val txtNotas = findViewById<EditText>(R.id.txtNotas)
        val imgBuscar = findViewById<ImageView>(R.id.imgBuscar)

        val spinnerMedioContacto = findViewById<Spinner>(R.id.spinnerMedioContacto)
        this.spinnerDesarrollo = findViewById<Spinner>(R.id.spinnerDesarrollo)

        val leadsGson = intent.getStringExtra("arrayLeads")
        val builder = GsonBuilder()
        val gson = builder.create()
        // The extra is expected to hold a JSON array of Leads objects; the array becomes a List so
        // the index loops below can walk it.
        arrayProspectos = gson.fromJson(leadsGson, Array<Leads>::class.java).toList()

        // Index 0 is a placeholder and the corporate's media follow in map iteration order, so
        // list positions equal spinner positions.
        val  arrayMediosContacto: ArrayList<MediosContacto> = ArrayList<MediosContacto>()
        // ---------------- CONSULTAR ROL ------------------
        val rolesUser = this.getSharedPreferences("rolesUser", Context.MODE_PRIVATE)
        val rol = rolesUser.getString("rol", "")
        // The role listener starts only when the stored role has at least two characters; with an
        // empty or one-character role, desarrolloPermiso stays empty and the development spinner
        // gets no adapter here.
        if(rol!!.count()>1) {
            Log.e("rolx","obendidod")
            // Passes Desarrollos.corporativo as it is at this moment; the listener keeps using
            // that reference for every later snapshot.
            consultaRoles(rolesUser.getString("rol", "")!!,Desarrollos.corporativo)
        }

       val miMedio = MediosContacto()
       miMedio.nombre = resources.getString(R.string.nuevo_prospecto_selecciona_medio)
       arrayMediosContacto.add(miMedio)
        // ---------------- SI ES BROKER ------------
        val tipoUsuario = intent.getStringExtra("tipoUsuario")

        // If the corporativo or its mediosContacto map is null, the spinner gets no adapter or
        // listener and arrayMediosContacto keeps only the placeholder.
        var mediosContacto = Desarrollos.corporativo?.mediosContacto
        if (mediosContacto != null) {
            for ((k,v) in mediosContacto) {
                Log.e("mediosContacto",k+" "+v.nombre)
                arrayMediosContacto.add(v)
            }

            spinnerMedioContacto.adapter = AdapterMedioContacto(this.applicationContext, arrayMediosContacto)
            spinnerMedioContacto.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Stores the name locally and also passes it to
                    // FuncionesCRMSalesForce.setContacto, which is called on the type rather than
                    // on an instance.
                    contacto = arrayMediosContacto[position].nombre
                    FuncionesCRMSalesForce.setContacto(arrayMediosContacto[position].nombre)
                }
            }
        }

       // Only logs; with an empty list the range 0..-1 is empty and nothing runs.
       for (i in 0..(arrayProspectos.count() - 1)) {
           Log.e("xxxxx",arrayProspectos[i].email+"  ----  "+txtEmail.text)
       }

        // Fills the form from an existing prospect that matches the typed email.
        imgBuscar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Si es broker se busca en los prospectos ya cargados
                if (tipoUsuario.equals("Broker")) {
                    var encontradoLead: Boolean = false
                    for (i in 0..(arrayProspectos.count() - 1)) {
                        Log.e("achis",arrayProspectos[i].email+"  ----  "+txtEmail.text)
                        if(arrayProspectos[i].email==txtEmail.text.toString()){
                            txtCelular.setText(arrayProspectos[i].celular)
                            txtNombre.setText(arrayProspectos[i].nombre)
                            txtApellidos.setText(arrayProspectos[i].apellidos)
                            txtTelefono.setText(arrayProspectos[i].telefono)
                            txtNotas.setText(arrayProspectos[i].nota)
                            encontradoLead = true
                            vendedorOriginal = arrayProspectos[i].vendedor

                            // consultar medio contacto y ponerlo como seleccionado
                            for(j in 0..(arrayMediosContacto.count()-1)){
                                // Matches the lead's medioContacto by name; the index found is
                                // also the spinner position because both share
                                // arrayMediosContacto's order.
                                if(arrayMediosContacto[j].nombre==arrayProspectos[i].medioContacto){
                                    spinnerMedioContacto.setSelection(j)
                                    break
                                }
                            }

                            // consultar desarrollo de interes y ponerlo como seleccionado
                            for(j in 0..(desarrolloPermiso.count()-1)){
                                // If the role snapshot has not arrived yet, desarrolloPermiso is
                                // empty and this loop runs no iterations, leaving the development
                                // spinner as it is.
                                if(desarrolloPermiso[j].nombreCorto==arrayProspectos[i].desarrollo){
                                    spinnerDesarrollo.setSelection(j)
                                    break
                                }
                            }
                            // Stops at the first prospect whose email matches.
                            break
                        }
                        // Runs only for entries checked before a match, since the break above
                        // skips it for the matching one.
                        Log.e("arrayProspectos",""+arrayProspectos[i].nombre)
                    }
                    if (!encontradoLead) {
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.error_correo_no_encontrado),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // Non-Broker users look the email up through consultaCRM. The search passes
                    // false in the flag position while the register button passes true after
                    // validation; what the flag changes is decided inside consultaCRM.
                    val funcionesCRMSalesForce = FuncionesCRMSalesForce()
                    funcionesCRMSalesForce.consultaCRM(
                        txtEmail,
                        txtNombre,
                        txtApellidos,
                        txtCelular,
                        txtNotas,
                        txtTelefono,
                        applicationContext,
                        spinnerMedioContacto,
                        spinnerDesarrollo,
                        arrayMediosContacto,
                        desarrolloPermiso,
                        configCRM,
                        false,
                        this@Registro
                    )

                }
            }
        })

        // These are declared outside the click handler. Each Broker register tap resets them to
        // the lead passed in the intent (or none) before its scan, so a lead found on an earlier
        // tap is not kept for another email.
        var leadEncontradoDeOtroVendedor: Leads? = null
        var leadEncontradoDeMiMismo: Leads? = null
        // Hidden at start; no path in this class shows it.
        progressRegistro.visibility = View.GONE

        // A lead passed in the intent prefills the text fields and is treated as the user's own.
        // Its medioContacto and desarrollo are not selected in the spinners here.
        if(intent.getSerializableExtra("leads")!=null){
            var leads = intent.getSerializableExtra("leads") as Leads
            // El prospecto recibido se toma como propio para actualizarlo
            leadEncontradoDeMiMismo = leads
            txtEmail.setText(leads.email)
            txtNombre.setText(leads.nombre)
            txtTelefono.setText(leads.telefono)
            txtApellidos.setText(leads.apellidos)
            txtCelular.setText(leads.celular)
            txtNotas.setText(leads.nota)

        }

        imgCerrar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Decides, for Broker users, whether the form updates an existing lead document or creates
        // a new one.
        btnRegistrar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if(tipoUsuario.equals("Broker")){
                    // buscar si ya existe un prospecto con ese email, propio o de otro vendedor
                    val auth = FirebaseAuth.getInstance()
                    val usuario = auth.currentUser
                    // The seller email defaults to the error_correo_no_encontrado text when nobody
                    // is signed in. A signed-in user with a null email gives the text "null"
                    // through the string template.
                    var email  = resources.getString(R.string.error_correo_no_encontrado)
                    if (usuario != null) {
                        email = "${usuario.email}"
                    }

                    leadEncontradoDeOtroVendedor = null
                    // Resets both candidates before each scan so a match from an earlier tap with
                    // a different email does not carry over.
                    leadEncontradoDeMiMismo = intent.getSerializableExtra("leads") as Leads?
                    for (i in 0..(arrayProspectos.count() - 1)) {
                        Log.e("xxxxx",arrayProspectos[i].email+"  ----  "+txtEmail.text)
                        // Every email match overwrites this candidate. For [A(x, seller1), B(x,
                        // me)] it becomes A, then B, and the break on B also sets the own-lead
                        // match to B.
                        if(arrayProspectos[i].email==txtEmail.text.toString()){
                            leadEncontradoDeOtroVendedor = arrayProspectos[i]
                        }
                        // Only a match on both email and seller counts as the user's own lead. The
                        // break keeps the first such match.
                        if(arrayProspectos[i].email==txtEmail.text.toString() && arrayProspectos[i].vendedor==email){
                            leadEncontradoDeMiMismo=arrayProspectos[i]
                            break
                        }
                    }
                    // The scan runs even when validation fails; the writes below happen only if
                    // all four fields pass validarCampos.
                    if (validarCampos(txtNombre, txtApellidos, txtEmail, txtTelefono) ) {
                        val corporativo = Desarrollos.corporativo
                        // With a null corporativo nothing is written and no message is shown.
                        if (corporativo != null) {
                            // With duplicarLeads true, another seller's lead with the same email
                            // is left alone and a new document is created for this seller. Only
                            // the user's own lead is updated in place.
                            if (corporativo.duplicarLeads) {
                                if (leadEncontradoDeMiMismo != null) {
                                    // existe ese lead asi que actualizar su informacion, sin duplicarlo
                                    Log.e("proceso", "existe del mismo vendedor , actualuzar")
                                    // The !! is needed because the local var is captured and
                                    // reassigned inside a listener, so Kotlin cannot smart-cast it
                                    // even after the null check.
                                    actualizar(
                                        txtNombre,
                                        txtApellidos,
                                        desarrollo,
                                        contacto,
                                        txtNotas,
                                        txtEmail,
                                        txtTelefono,
                                        txtCelular,
                                        email,
                                        leadEncontradoDeMiMismo!!.id
                                    )
                                } else {
                                    // Both branches under this check call registrar with the same
                                    // arguments; only the log text differs.
                                    if (leadEncontradoDeOtroVendedor != null) {
                                        Log.e("proceso", "existe pero de OTRO vendedor , registrar con mi correo")
                                        registrar(
                                            txtNombre,
                                            txtApellidos,
                                            desarrollo,
                                            contacto,
                                            txtNotas,
                                            txtEmail,
                                            txtTelefono,
                                            txtCelular,
                                            email
                                        )
                                    } else {
                                        // no existe su registro en firebase asi que se registra
                                        Log.e("proceso", "no existe , lo registro")
                                        registrar(
                                            txtNombre,
                                            txtApellidos,
                                            desarrollo,
                                            contacto,
                                            txtNotas,
                                            txtEmail,
                                            txtTelefono,
                                            txtCelular,
                                            email
                                        )
                                    }
                                }
                            }else{
                                // With duplicarLeads false, any existing document with this email
                                // is updated rather than duplicated.
                                if (leadEncontradoDeMiMismo != null) {
                                    // existe ese lead asi que actualizar su informacion, sin duplicarlo
                                    Log.e("proceso", "existe del mismo vendedor , actualuzar  NO DUPLICAR")
                                    actualizar(
                                        txtNombre,
                                        txtApellidos,
                                        desarrollo,
                                        contacto,
                                        txtNotas,
                                        txtEmail,
                                        txtTelefono,
                                        txtCelular,
                                        email,
                                        leadEncontradoDeMiMismo!!.id
                                    )
                                } else {
                                    if (leadEncontradoDeOtroVendedor != null) {
                                        Log.e("proceso", "existe pero de OTRO vendedor , registrar con mi correo NO DUPLICAR")
                                        // Updates the other seller's document and writes the
                                        // current email into its vendedor field, so the lead
                                        // passes to this seller.
                                        actualizar(
                                            txtNombre,
                                            txtApellidos,
                                            desarrollo,
                                            contacto,
                                            txtNotas,
                                            txtEmail,
                                            txtTelefono,
                                            txtCelular,
                                            email,
                                            leadEncontradoDeOtroVendedor!!.id
                                        )
                                    } else {
                                        // no existe su registro en firebase asi que se registra
                                        Log.e("proceso", "no existe , lo registro NO DUPLICAR")
                                        registrar(
                                            txtNombre,
                                            txtApellidos,
                                            desarrollo,
                                            contacto,
                                            txtNotas,
                                            txtEmail,
                                            txtTelefono,
                                            txtCelular,
                                            email
                                        )
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // Non-Broker users skip the Firestore path and send the validated form to
                    // consultaCRM with the flag set to true.
                    if (validarCampos(txtNombre, txtApellidos, txtEmail, txtTelefono)) {
                        val funcionesCRMSalesForce = FuncionesCRMSalesForce()
                        funcionesCRMSalesForce.consultaCRM(
                            txtEmail,
                            txtNombre,
                            txtApellidos,
                            txtCelular,
                            txtNotas,
                            txtTelefono,
                            applicationContext,
                            spinnerMedioContacto,
                            spinnerDesarrollo,
                            arrayMediosContacto,
                            desarrolloPermiso,
                            configCRM,
                            true,
                            this@Registro
                        )
                    }
                }
            }
        })
    }

    /**
     * Overwrites nine fields of Corporativos/{corporate}/Leads/{id} with the form values and the
     * given seller. Keys not in the map, such as fechaAlta, keep their stored values; Firestore's
     * update fails when the document does not exist.
     */
    fun actualizar(
        txtNombre: EditText,
        txtApellidos: EditText,
        txtDesarrolloInteres: String,
        txtMedioContacto: String,
        txtNotas: EditText,
        txtEmail: EditText,
        txtTelefono: EditText,
        txtCelular: EditText,
        vendedor: String,
        id: String
    ){
        val datosUpdate: MutableMap<String, Any> = HashMap()
        datosUpdate["nombre"] = txtNombre.text.toString()
        datosUpdate["apellidos"] = txtApellidos.text.toString()
        datosUpdate["nota"] = txtNotas.text.toString()
        datosUpdate["email"] = txtEmail.text.toString()
        datosUpdate["telefono"] = txtTelefono.text.toString()
        datosUpdate["vendedor"] = vendedor
        datosUpdate["celular"] = txtCelular.text.toString()
        datosUpdate["medioContacto"] = txtMedioContacto
        datosUpdate["desarrollo"] = txtDesarrolloInteres

        // The corporate document id comes from Utilerias.obtenerCorporativo, the same source
        // registrar and consultaRoles use, so reads and writes stay under one corporate.
        val database = FirebaseFirestore.getInstance()
        database.collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(this.applicationContext))
            .collection("Leads").document(id)
            .update(datosUpdate).addOnSuccessListener(OnSuccessListener {
                // Only a successful update hides the progress bar and closes the screen.
                progressRegistro.visibility = View.GONE
                finish()
            })
    }

    /**
     * Creates a new lead document with an id generated by Firestore, since document() is called
     * with no argument. fechaAlta is set by the server timestamp, so the creation time comes from
     * the server clock rather than the device.
     */
    fun registrar(
        txtNombre: EditText,
        txtApellidos: EditText,
        txtDesarrolloInteres: String,
        txtMedioContacto: String,
        txtNotas: EditText,
        txtEmail: EditText,
        txtTelefono: EditText,
        txtCelular: EditText,
        vendedor: String
    ) {
        val lead = hashMapOf(
            "nombre" to txtNombre.text.toString(),
            "apellidos" to txtApellidos.text.toString(),
            "nota" to txtNotas.text.toString(),
            "email" to txtEmail.text.toString(),
            "telefono" to txtTelefono.text.toString(),
            "vendedor" to vendedor,
            "celular" to txtCelular.text.toString(),
            "fechaAlta" to FieldValue.serverTimestamp(),
            "medioContacto" to txtMedioContacto,
            "desarrollo" to txtDesarrolloInteres
        )


        val database = FirebaseFirestore.getInstance()
        database.collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(this.applicationContext))
            .collection("Leads")
            .document()
            .set(lead)
            .addOnSuccessListener(OnSuccessListener { _ ->
                Log.e("OKOKOKOKO", "DocumentSnapshot successfully written!")
                // On success the activity closes and the user returns to the previous screen.
                progressRegistro.visibility = View.GONE
                finish()
            })
            .addOnFailureListener(OnFailureListener { e ->
                progressRegistro.visibility = View.GONE
                // The failure toast inserts the exception text into the error_registrar string;
                // the screen stays open so the user can retry.
                Toast.makeText(
                    applicationContext,
                    resources.getString(
                        R.string.error_registrar,
                        e.toString()
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("okokokokokokok", "Error writing document", e)
            })
    }

    /**
     * Listens to Corporativos/{corporate}/Roles/{rol} and, on each snapshot, rebuilds the
     * developments the role allows and rebinds the development spinner to them. The corporativo
     * argument is captured once and reused for every snapshot.
     */
    fun consultaRoles(rol:String, corporativo:Corporativo?){

        val database = FirebaseFirestore.getInstance()
            registroRoles = database.collection("Corporativos").document(Utilerias().obtenerCorporativo(this.applicationContext))
                .collection("Roles").document(rol)
                .addSnapshotListener(object : EventListener<DocumentSnapshot> {
                override fun onEvent(
                    snapshot: DocumentSnapshot?,
                    e: FirebaseFirestoreException?
                ) {
                    // On a listen error the previous list and adapter are left unchanged.
                    if (e != null) {
                        Log.e("", "Listen failed!", e)
                        return
                    }
                    // A snapshot without data, such as a missing role document, is ignored.
                    if (snapshot != null && snapshot.data != null) {
                        val miRol: Roles? = snapshot.toObject(Roles::class.java)
                        if (miRol != null) {
                            Log.e("roles","${miRol.nombre}")
                            // Solo se muestran los desarrollos del corporativo permitidos por el rol
                            corporativo?.desarrollos?.let { corpDesarrolloResumen ->
                                desarrolloPermiso.clear()
                                // The placeholder is added first so that position 0 never names a
                                // real development.
                                val resumen = DesarrolloResumen()
                                resumen.nombreCorto = resources.getString(R.string.nuevo_prospecto_selecciona_desarrollo)
                                desarrolloPermiso.add(resumen)
                                // When the role has no desarrollos map, the list ends up holding
                                // only the placeholder and the adapter is not replaced.
                                miRol.desarrollos?.let { permisos ->
                                    permisos.forEach { (clave, valor) ->
                                        Log.e("Roles_Desarr", "$clave - $valor")
                                        // Only the key's presence in the role matters, and the
                                        // value is just logged. Keys missing from the corporate
                                        // map are dropped: role {A, B} with corporate {A} gives
                                        // [placeholder, A].
                                        val desarrollo = corpDesarrolloResumen[clave]
                                        if (desarrollo != null) {
                                            desarrolloPermiso.add(desarrollo)
                                        }
                                    }

                                    for (i in 0..(desarrolloPermiso.size-1)) {
                                        Log.e("desarrolloPermiso", "${desarrolloPermiso[i].nombreCorto}")
                                    }
                                    // A new adapter and listener are set on every snapshot, so
                                    // role changes show up while the screen is open.
                                    spinnerDesarrollo.adapter = AdapterDesarrollos(applicationContext, desarrolloPermiso)
                                    spinnerDesarrollo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                        override fun onNothingSelected(parent: AdapterView<*>?) {
                                        }

                                        override fun onItemSelected(
                                            parent: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long
                                        ) {
                                            // Stores the chosen short name, or "" when it is null,
                                            // for the next save.
                                            desarrollo = desarrolloPermiso[position].nombreCorto ?: ""
                                        }
                                    }
                                }
                            } ?:
                            Log.e("Corporativo", "Nullll")
                        } else {
                            // Reached when the snapshot cannot be converted to Roles.
                            Log.e("Corporativo", "Nullll")
                        }
                    }
                }
            })
    }

    /**
     * Removing the registration stops role snapshots from updating this screen's spinner after it
     * is destroyed.
     */
    override fun onDestroy() {
        registroRoles?.remove()
        super.onDestroy()
    }

    /**
     * Checks that name, surname, email and phone are not empty and that the email matches
     * Patterns.EMAIL_ADDRESS. Every field is checked on each call, so every empty one gets an
     * error and filled ones have old errors cleared; a single space counts as filled.
     */
    fun validarCampos(
        txtNombre: EditText,
        txtApellidos: EditText,
        txtEmail: EditText,
        txtTelefono: EditText
    ): Boolean {
        val txtRequeridosYValidoEmail =
            arrayOf<EditText>(txtNombre, txtApellidos, txtEmail, txtTelefono)
        var listo = true
        for (campo in txtRequeridosYValidoEmail) {
            if (campo.text.toString().length == 0) {
                campo.error = resources.getString(R.string.error_campo_necesario)
                listo = false
            } else {
                campo.error = null
            }
        }
        // The email format is checked only when no field is empty. With an empty name and email
        // "abc", only the name error appears; the email error shows on a later tap once the name
        // is filled.
        if (listo) {
            if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.text).matches()) {
                txtEmail.error = resources.getString(R.string.error_correo_no_valido)
                listo = false
            }
        }
        return listo
    }
}
