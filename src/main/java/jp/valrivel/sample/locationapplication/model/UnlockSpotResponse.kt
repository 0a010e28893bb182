/*
 * Wraps the list of unlock spots as a single response object.
 */
package jp.valrivel.sample.locationapplication.model

data class UnlockSpotResponse (
    val spot: List<UnlockSpot>
)
