/*
 * Holds a spot's centre point as latitude and longitude in degrees.
 */
package jp.valrivel.sample.locationapplication.model

data class UnlockSpotPlace (
        val lat: Double,
        val lng: Double
)
