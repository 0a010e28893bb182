/*
 * Declares two Retrofit suspend GET calls, resolved against the base URL, that fetch the unlock
 * spot list and the service status as JSON.
 */
package jp.valrivel.sample.locationapplication.component

import jp.valrivel.sample.locationapplication.model.ServiceStatus
import jp.valrivel.sample.locationapplication.model.UnlockSpotResponse

import retrofit2.http.GET

interface SpotClient {

    @GET("assets/include/app_location_data.json")
    suspend fun getUnlockSpots(): UnlockSpotResponse

    @GET("assets/include/service_status.json")
    suspend fun getCurrentPhase(): ServiceStatus
}
