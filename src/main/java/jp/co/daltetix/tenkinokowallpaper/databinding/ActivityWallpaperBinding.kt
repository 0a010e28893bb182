/*
 * Gives the wallpaper list screen typed fields for its pager, its previous, next, download,
 * unlock, about and theater buttons, and the unlock cover, block and image, all looked up by id
 * once from the root view.
 */
package jp.co.daltetix.tenkinokowallpaper.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.databinding.DataBindingComponent
import androidx.viewpager.widget.ViewPager

import jp.co.daltetix.tenkinokowallpaper.R

class ActivityWallpaperBinding(bindingComponent: DataBindingComponent?, root: View) : NoVariableBinding(bindingComponent, root) {
    val viewPager: ViewPager = root.findViewById(R.id.viewPager)
    val previous: Button = root.findViewById(R.id.previous)
    val next: Button = root.findViewById(R.id.next)
    val download: Button = root.findViewById(R.id.download)
    val unlock: Button = root.findViewById(R.id.unlock)
    val about: Button = root.findViewById(R.id.about)
    val theater: Button = root.findViewById(R.id.theater)
    val unlockCover: FrameLayout = root.findViewById(R.id.unlockCover)
    val unlockBlock: View = root.findViewById(R.id.unlockBlock)
    /**
     * UnlockTest expects this image's background to be an AnimationDrawable that is running once a
     * scanned code has unlocked the pages.
     */
    val unlockImg: ImageView = root.findViewById(R.id.unlockImg)
}
