/*
 * Callback the host activity implements to learn that the location check passed.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

interface OnLocationValidatedListener {
    fun onLocationValidated()
}
