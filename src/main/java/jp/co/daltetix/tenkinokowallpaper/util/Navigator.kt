/*
 * Starts the app's screens and outside intents: the wallpaper list for a phase, the system
 * live-wallpaper picker, an in-app web page and external browser views. Applying a wallpaper first
 * enables the item's service component, then opens WallpaperManager's picker aimed at that
 * component. Web targets are fixed addresses parsed into Uris, and the String overload hands off
 * to the Uri one.
 */
package jp.co.daltetix.tenkinokowallpaper.util

import android.app.Activity
import android.app.Service
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem
import jp.co.daltetix.tenkinokowallpaper.ui.WallpaperActivity
import jp.co.daltetix.tenkinokowallpaper.ui.WebActivity
import jp.valrivel.sample.locationapplication.model.Phase

object Navigator {

    fun navigateToWallpaperList(context: Context, phase: Phase) {
        context.startActivity(WallpaperActivity.intent(context, phase))
    }

    fun navigateToWallpaper(context: Context, item: WallpaperItem) {
        // Runs before the picker opens so the component it is pointed at is enabled. DONT_KILL_APP
        // keeps the app process alive while the setting changes.
        enableService(context, item.serviceClass)
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(context, item.serviceClass)
        )
        context.startActivity(intent)
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode. navigateToAbout
     * opens the same page without waiting for a result.
     */
    fun navigateToAboutForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(
            WebActivity.intent(activity, Uri.parse("https://app-site.example/app_android.html")),
            requestCode
        )
    }

    fun navigateToAbout(context: Context) {
        context.startActivity(
            WebActivity.intent(context, Uri.parse("https://app-site.example/app_android.html"))
        )
    }

    fun navigateToTheater(context: Context) = navigateToExternalWebView(
        context,
        "https://cinema.example/theaterlist/film.html"
    )

    private fun navigateToExternalWebView(context: Context, url: String) =
        navigateToExternalWebView(context, Uri.parse(url))

    fun navigateToExternalWebView(context: Context, url: Uri) {
        // ACTION_VIEW lets the system choose a handler for the Uri. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = url
        context.startActivity(intent)
    }

    private fun enableService(context: Context, service: Class<out Service>) {
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, service),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
