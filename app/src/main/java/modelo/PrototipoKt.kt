/*
 * Builds the display text for a prototype. caracteristicasFull turns room counts and yes/no
 * features into a bullet list, and metrajesFull turns areas into labelled lines in square metres
 * or square feet. Both take a nullable Context: with one, labels come from string resources, and
 * without one they fall back to Spanish literals. metrajesFull also reads the unit choice from
 * SharedPreferences through that Context, so a null Context always gives metres. The JvmName
 * annotation fixes the Java class name as PrototipoKt.
 */
@file:JvmName("PrototipoKt")

package modelo

import android.content.Context
import android.util.Log
import mx.valrofen.R

/**
 * Appends one line per present feature in a fixed order: bedrooms, baths, kitchen, living/dining,
 * walk-in closet, family room, laundry, service room. Null, zero or false inputs add nothing, so
 * all-empty input returns an empty string.
 */
fun caracteristicasFull(
    context: Context?, banios: Int?, baniosMedios: Int?, recamaras: Int?,
    areaLavado: Boolean?, cajones: Int?, cuartoServicio: Boolean?, familyRoom: Boolean?,
    walkinCloset: Boolean?, terraza: Boolean?, cocina: Boolean?, livingRoom: Boolean?
):String{
    var recamara:String = ""
    var characters = ""
    var bano = ""
    var media =  ""

    if(recamaras != null){
        if(recamaras != null  && recamaras > 0){
            recamara = context?.getString(R.string.prototipo_recamaras)?: "Recámara"
            // One bedroom uses the singular label and more bedrooms append "s", so recamaras = 3
            // without a Context gives "·3 Recámaras\n".
            characters = characters + "" + (if (recamaras == 1) "·" + recamaras.toString() + " " + recamara + '\n' else "·" + recamaras.toString() + " " + recamara + "s\n")
        }
    }

    // Set before the half-bath check because that block may replace it with the plural label.
    bano =  context?.getString(R.string.prototipo_banios) ?: "Baño"

    // Half baths switch the label to plural before the full-bath line uses it. With banios = 2 and
    // baniosMedios = 1 this yields "· 2 1/2 Baños\n".
    if(baniosMedios != null){
        if(baniosMedios != null && baniosMedios > 0){
            media = baniosMedios.toString() + "/2"
            bano =  context?.getString(R.string.prototipo_banios)?.plus("s") ?: "Baños"
        }
    }

    if(banios != null) {
        if(banios != null && banios > 0){
            if (!media.equals("")) {
                characters = characters + "· " + banios.toString() + " " + media + " " + bano + '\n'
            } else {
                // Without half baths, the label form depends on whether banios is exactly 1.
                characters = characters + "· " + banios.toString() + " " + media + " " + (if (banios == 1) "· " + bano + '\n' else " " + bano + "s\n")
            }
        }
    }

    if(cocina != null){
        if(cocina ){
            characters = characters+"· "+ (context?.getString(R.string.prototipo_cocina)?: "Cocina")+" \n"
        }
    }

    if(livingRoom != null){
        if(livingRoom){
            // The estancia and comedor labels are joined with "/" on a single line.
            characters = characters+ "· "+ (context?.getString(R.string.prototipo_estancia)?: "Estancia") +"/"+
                    (context?.getString(R.string.prototipo_comedor)?: "Comedor") +" \n"
        }
    }

    if(walkinCloset != null){
        if(walkinCloset){
            // Walk-in closet and Family Room are fixed literals rather than string resources, so
            // they never change with the Context.
            characters = characters+"· "+ "Walk-in closet"+" \n"
        }
    }

    if(familyRoom != null){
        if(familyRoom){
            characters = characters+"· "+"Family Room"+" \n"
        }
    }

    if(areaLavado != null){
        if(areaLavado){
            characters = characters+"· "+ (context?.getString(R.string.prototipo_lavado)?: "Área de lavado")+" \n"
        }
    }


    if(cuartoServicio != null){
        if(cuartoServicio){
            characters = characters+"· "+(context?.getString(R.string.prototipo_servicio)?: "Cuarto de servicio")+" \n"
        }
    }
    return characters
}

/**
 * Builds area lines in a fixed order, skipping null, zero and negative values. Each value is
 * multiplied by the unit factor, truncated toward zero with toInt, and followed by the unit.
 */
fun metrajesFull(context: Context?,areaInterior:Double?, areaTotal:Double?, balcon:Double?,
                 jardin:Double?, terraza:Double?, terrazaenEstancia:Double?, terrazaenRecamara:Double?,
                 roofGarden:Double?, alberca:Double?):String{
    var factor:Double = 1.0
    var charMed = "m²"

    // A missing preference defaults to true, which means square metres. A null Context makes
    // medida null and keeps metres.
    val medida = context?.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)?.getBoolean("medida",true)
    if (medida != null) {
        Log.e("esm2", medida.toString())
        // false means square feet instead of square meters
        if(!medida){
            // Each area is multiplied by 10.7639 and then truncated, so 100.0 gives 1076 ft². In
            // metres, 45.9 gives 45.
            factor = 10.7639
            charMed = "ft²"
        }
    }else{
        Log.e("el_context", "vacio :O")
    }

    var characters:String = ""
    if(areaTotal != null) {
        // The total area uses "=" because it is always the first line. The later lines append with
        // "+=", and each ends in a newline followed by a space.
        if (areaTotal != null && areaTotal > 0) characters = (context?.getString(R.string.prototipo_area_total)?:"Área Total") + " " +(areaTotal.times(factor)).toInt().toString() + " "+charMed+"\n "
    }
    if(areaInterior != null){
        if(areaInterior != null && areaInterior > 0) characters += (context?.getString(R.string.prototipo_area_interior)?: "Área Interior") + " "+(areaInterior.times(factor)).toInt().toString()+ " "+charMed+"\n "
    }
    if(balcon != null){
        if(balcon != null && balcon > 0) characters += (context?.getString(R.string.prototipo_balcon)?:"Balcón") + " "+(balcon.times(factor)).toInt().toString()+ " "+charMed+"\n "
    }
    if(terraza != null){
        if(terraza != null && terraza > 0) characters += (context?.getString(R.string.prototipo_terraza)?:"Terraza") + " "+(terraza.times(factor)).toInt().toString()+ " "+charMed+"\n "
    }
    if(terrazaenEstancia != null){
        // With a Context, the label joins the terraza and estancia resources with a space; without
        // one it is a fixed literal.
        if(terrazaenEstancia != null && terrazaenEstancia > 0) characters += (if (context != null) context.getString(R.string.prototipo_terraza) + " " + context.getString(R.string.prototipo_estancia) else "Terraza estancia") + " "+(terrazaenEstancia.times(factor)).toInt().toString()+ " "+charMed+"\n "
    }
    if(terrazaenRecamara != null){
        if(terrazaenRecamara != null && terrazaenRecamara > 0) characters += (if (context != null) context.getString(R.string.prototipo_terraza) + " " + context.getString(R.string.prototipo_recamaras) else "Terraza recámara") + " "+(terrazaenRecamara.times(factor)).toInt().toString()+ " "+charMed+"\n "
    }
    if(jardin != null){
        if(jardin != null && jardin > 0) characters += (context?.getString(R.string.prototipo_jardin)?: "Jardín") + " "+(jardin.times(factor)).toInt().toString()+ " "+charMed+"\n "
    }
    if(roofGarden != null){
        // Roof Garden is a fixed literal label, so it ignores the Context.
        if(roofGarden != null && roofGarden > 0) characters += "Roof Garden " + (roofGarden.times(factor)).toInt().toString()+ " "+charMed
    }
    if(alberca != null){
        if(alberca != null && alberca > 0) characters += (context?.getString(R.string.prototipo_alberca)?: "Alberca") + " "+(alberca.times(factor)).toInt().toString()+ " "+charMed
    }

    return characters
}
