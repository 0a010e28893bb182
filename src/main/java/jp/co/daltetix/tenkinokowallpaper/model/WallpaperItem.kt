/*
 * Lists every wallpaper the app offers. Each entry pairs a preview drawable, portrait and
 * landscape raw videos, a locked flag, the phase needed to unlock it and the VideoWallpaperService
 * subclass that plays it. Three free entries need Phase.NONE, four need PHASE1 and four need
 * PHASE2. getUri builds a playable resource URI for the chosen orientation, and canUnlock compares
 * numeric phase values.
 */
package jp.co.daltetix.tenkinokowallpaper.model

import android.content.Context
import android.net.Uri

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.component.VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.Free1VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.Free2VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.Free3VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseOne1VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseOne2VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseOne3VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseOne4VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseTwo1VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseTwo2VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseTwo3VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseTwo4VideoWallpaperService
import jp.valrivel.sample.locationapplication.model.Phase

enum class WallpaperItem(
    @DrawableRes val imageResId: Int,
    @RawRes val videoResId: Int,
    @RawRes val videoLandResId: Int,
    val locked: Boolean,
    val unlockPhase: Phase,
    val serviceClass: Class<out VideoWallpaperService>
) {
    /**
     * Free entries are unlocked and require only NONE.
     */
    FREE_1(R.drawable.free_1, R.raw.free_1, R.raw.free_1_land, false, Phase.NONE, Free1VideoWallpaperService::class.java),
    FREE_2(R.drawable.free_2, R.raw.free_2, R.raw.free_2_land, false, Phase.NONE, Free2VideoWallpaperService::class.java),
    FREE_3(R.drawable.free_3, R.raw.free_3, R.raw.free_3_land, false, Phase.NONE, Free3VideoWallpaperService::class.java),

    /**
     * Locked entries become available once canUnlock is true for the current phase.
     */
    PHASE1_1(R.drawable.v1_1, R.raw.v1_1, R.raw.v1_1_land, true, Phase.PHASE1, PhaseOne1VideoWallpaperService::class.java),
    PHASE1_2(R.drawable.v1_2, R.raw.v1_2, R.raw.v1_2_land, true, Phase.PHASE1, PhaseOne2VideoWallpaperService::class.java),
    PHASE1_3(R.drawable.v1_3, R.raw.v1_3, R.raw.v1_3_land, true, Phase.PHASE1, PhaseOne3VideoWallpaperService::class.java),
    PHASE1_4(R.drawable.v1_4, R.raw.v1_4, R.raw.v1_4_land, true, Phase.PHASE1, PhaseOne4VideoWallpaperService::class.java),

    PHASE2_1(R.drawable.v2_1, R.raw.v2_1, R.raw.v2_1_land, true, Phase.PHASE2, PhaseTwo1VideoWallpaperService::class.java),
    PHASE2_2(R.drawable.v2_2, R.raw.v2_2, R.raw.v2_2_land, true, Phase.PHASE2, PhaseTwo2VideoWallpaperService::class.java),
    PHASE2_3(R.drawable.v2_3, R.raw.v2_3, R.raw.v2_3_land, true, Phase.PHASE2, PhaseTwo3VideoWallpaperService::class.java),
    PHASE2_4(R.drawable.v2_4, R.raw.v2_4, R.raw.v2_4_land, true, Phase.PHASE2, PhaseTwo4VideoWallpaperService::class.java)

    ;

    fun getUri(context: Context, isLand: Boolean): Uri {
        val name = context.resources.getResourceEntryName(if (isLand) videoLandResId else videoResId)
        return Uri.parse("android.resource://${context.packageName}/raw/$name")
    }

    fun canUnlock(currentPhase: Phase?): Boolean =
        (currentPhase ?: Phase.NONE).value >= unlockPhase.value

}
