/*
 * Holds one shared constant, the base URL string, in a singleton object.
 */
package jp.co.daltetix.tenkinokowallpaper.config

object Config {

    const val BASE_URL = "https://wallpaper-app.example/"

}
