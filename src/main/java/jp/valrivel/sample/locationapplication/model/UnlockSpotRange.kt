/*
 * Holds degree half-widths that isWithinRange subtracts from and adds to the centre.
 */
package jp.valrivel.sample.locationapplication.model

data class UnlockSpotRange (
        val lat: Double,
        val lng: Double
)
