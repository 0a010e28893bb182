/*
 * Singleton that lazily builds one Retrofit client for SpotClient and exposes its two calls,
 * turning the status into a Phase enum. Set baseUrl before the first call, since the lazy client
 * reads it only once.
 */
package jp.valrivel.sample.locationapplication.component

import jp.valrivel.sample.locationapplication.model.Phase
import jp.valrivel.sample.locationapplication.model.UnlockSpotResponse

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

object SpotRepository {

    /**
     * Spot server address, ending with "/"; read once, when the client is first built.
     */
    var baseUrl = "https://app-site.example/"

    private val retrofit by lazy {
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            // NONE makes the interceptor log nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .build()

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
    private val client: SpotClient by lazy { retrofit.create() }

    suspend fun getCurrentPhase(): Phase =
        client.getCurrentPhase().phase.let { Phase.valueOf(it) }

    suspend fun getUnlockLocations(): UnlockSpotResponse =
        client.getUnlockSpots()
}
