package remoto

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the WS client on the corporativo's mail service (Servicios.urlRoot); callbacks come on the main thread. */
class ConfiguracionRetrofit {

    fun getApiService(): WS = Retrofit.Builder()
            .baseUrl(Servicios.urlRoot!!)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(WS::class.java)
}
