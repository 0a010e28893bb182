/*
 * Supplies WallpaperItem.FREE_3 as the item whose orientation-specific video URI the shared video
 * engine plays.
 */
package jp.co.daltetix.tenkinokowallpaper.component.wallpaper

import jp.co.daltetix.tenkinokowallpaper.component.VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem

class Free3VideoWallpaperService : VideoWallpaperService() {
    override fun getWallpaperItem(): WallpaperItem {
        return WallpaperItem.FREE_3
    }
}
