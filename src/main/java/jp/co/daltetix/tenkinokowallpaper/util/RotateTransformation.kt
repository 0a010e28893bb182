/*
 * Glide transformation that turns every bitmap by one fixed angle; equality, hash and disk-cache
 * key all come from the ID plus the degrees, so instances with equal angles share cache entries.
 */
package jp.co.daltetix.tenkinokowallpaper.util

import android.graphics.Bitmap
import android.graphics.Matrix

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * Rotates the bitmap by the given degrees (positive is clockwise).
 */
class RotateTransformation(private val degrees: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        // The result takes the rotated bounds, not outWidth and outHeight: turning a 400 by 300
        // bitmap 90 degrees gives 300 by 400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    // Glide tells transformations apart by these, in its memory and disk caches.
    override fun equals(other: Any?): Boolean = other is RotateTransformation && other.degrees == degrees

    override fun hashCode(): Int = ID.hashCode() * 31 + degrees.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Writes the ID followed by the angle's text, e.g. the ID then 90.0 for 90f.
        messageDigest.update("$ID$degrees".toByteArray(Key.CHARSET))
    }

    companion object {
        private const val ID = "jp.co.daltetix.tenkinokowallpaper.util.RotateTransformation"
    }
}
