/*
 * Gives one wallpaper pager page typed fields for its image, its video, the lock overlay with its
 * image and description, the coming-soon text and the period image, all looked up by id from the
 * page's root view.
 */
package jp.co.daltetix.tenkinokowallpaper.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.databinding.DataBindingComponent

import jp.co.daltetix.tenkinokowallpaper.R

class ViewWallpaperItemBinding(bindingComponent: DataBindingComponent?, root: View) : NoVariableBinding(bindingComponent, root) {
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val videoview: VideoView = root.findViewById(R.id.videoview)
    /**
     * UnlockTest reads this view's visibility on a page to tell a locked page from an unlocked
     * one.
     */
    val lock: View = root.findViewById(R.id.lock)
    val lockImage: ImageView = root.findViewById(R.id.lockImage)
    val lockDescription: TextView = root.findViewById(R.id.lockDescription)
    val comingSoon: TextView = root.findViewById(R.id.comingSoon)
    val period: ImageView = root.findViewById(R.id.period)
}
