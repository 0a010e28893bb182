/*
 * Turns the fused location client's callback into a suspend call that returns one location fix, or
 * null. A null context returns null before any request is made. Otherwise the coroutine stays
 * suspended until the first callback arrives.
 */
package jp.co.daltetix.tenkinokowallpaper.component

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object LocationProvider {
    private val request: LocationRequest = LocationRequest.create().apply {
        interval = 10000
        // With only one update, the continuation is resumed at most once; a second resume would
        // throw.
        numUpdates = 1
    }

    @SuppressLint("MissingPermission")
    suspend fun getLocation(context: Context?): Location? {
        if (context == null)
            return null
        // A null result resumes with null; otherwise the call returns the result's last location.
        return suspendCoroutine { continuation ->
            LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(request, object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult?) {
                        if (result != null) {
                            continuation.resume(result.lastLocation)
                        } else {
                            continuation.resume(null)
                        }
                    }
                }, null)
        }
    }
}
