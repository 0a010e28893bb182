/*
 * Describes an unlock spot and checks whether a device location falls inside the rectangular box
 * centred on the spot's place, with half-widths taken from its range.
 */
package jp.valrivel.sample.locationapplication.model

import android.location.Location

data class UnlockSpot (
    val id: Int,
    val name: String,
    val address: String,
    val place: UnlockSpotPlace,
    val range: UnlockSpotRange
) {
    /**
     * 座標が範囲内にあるか判定する
     */
    fun isWithinRange(currentLocation: Location): Boolean {
        // The bounds are plain degree offsets and are inclusive; for example, a place latitude of
        // 35.0 and a range latitude of 0.01 accept latitudes from 34.99 to 35.01.
        val latFrom = place.lat - range.lat
        val latTo = place.lat + range.lat
        val lngFrom = place.lng - range.lng
        val lngTo = place.lng + range.lng

        return (
            (currentLocation.latitude  >= latFrom) &&
            (currentLocation.latitude  <= latTo)   &&
            (currentLocation.longitude >= lngFrom) &&
            (currentLocation.longitude <= lngTo))
    }
}
