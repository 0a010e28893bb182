/*
 * Exposes the full wallpaper list and resets the stored lock flag. It uses the same preferences
 * file and key as LockStateViewModel, so after locked, the next load there reports true.
 */
package jp.co.daltetix.tenkinokowallpaper.model

import android.content.Context
import android.content.SharedPreferences

object WallpaperRepository {

    private const val shared_name = "wallpaper"
    private const val shared_key = "locked"

    val data: Array<WallpaperItem>
        get() = WallpaperItem.values()

    fun locked(context: Context) {
        getSharedPreferences(context).edit().putBoolean(shared_key, true).apply()
    }

    private fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(shared_name, Context.MODE_PRIVATE)

}
