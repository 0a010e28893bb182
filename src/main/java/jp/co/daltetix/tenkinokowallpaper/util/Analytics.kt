/*
 * Wraps Firebase Analytics so callers log a named event, either bare or tagged with a wallpaper
 * item's lowercased name under the key "wallpaper". Both public overloads funnel into one private
 * method that builds the Bundle.
 */
package jp.co.daltetix.tenkinokowallpaper.util

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem

class Analytics(private val analytics: FirebaseAnalytics) {

    fun sendEvent(event: String) {
        sendEvent(event, null, null)
    }

    fun sendEvent(event: String, item: WallpaperItem) {
        sendEvent(event, "wallpaper", item.name.toLowerCase())
    }

    /**
     * A null parameterName leaves the Bundle empty, so the event is logged with no parameters.
     */
    private fun sendEvent(event: String, parameterName: String?, parameterValue: String?) {
        analytics.logEvent(event, Bundle().also {
            if (parameterName != null) {
                it.putString(parameterName, parameterValue)
            }
        })
    }

    companion object {
        /**
         * Event names meant for the event argument of sendEvent.
         */
        const val UNLOCK = "unlockButtonTapped"
        const val START = "startButtonTapped"
        const val LOCATION_VALIDATED = "locationValidated"
        const val UNLOCKED = "unlocked"
        const val DOWNLOAD = "downloaded"
        const val ABOUT = "aboutButtonTapped"
        const val THEATER = "theaterListTapped"
    }
}
