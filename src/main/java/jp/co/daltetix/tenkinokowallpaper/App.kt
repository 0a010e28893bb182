/*
 * Lazily creates one Analytics wrapper around FirebaseAnalytics, on first access of analytics.
 */
package jp.co.daltetix.tenkinokowallpaper

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics

import jp.co.daltetix.tenkinokowallpaper.util.Analytics

class App : Application() {
    val analytics by lazy {
        Analytics(FirebaseAnalytics.getInstance(this))
    }
}
