/*
 * Drives a live wallpaper that shows a video on the engine's surface, and subclasses choose the
 * item through getWallpaperItem. Surface and visibility callbacks all lead to play or pause, which
 * share one Handler. Play waits 100 ms and reloads the data source only when the surface
 * orientation differs from the loaded one, then restarts from the beginning. A destroyed surface
 * resets the player and clears the orientation, so the next play reloads.
 */
package jp.co.daltetix.tenkinokowallpaper.component

import android.app.WallpaperManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem

abstract class VideoWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine {
        return VideoEngine()
    }

    abstract fun getWallpaperItem(): WallpaperItem

    @Suppress("PropertyName")
    inner class VideoEngine(
        private val player: MediaPlayer = MediaPlayer()
    ) : Engine() {
        // Orientation of the loaded video; null until a video has been loaded
        private var isLand: Boolean? = null
        /**
         * Handler() binds to the thread that creates the engine, so all player calls from play and
         * pause run there.
         */
        private val handler = Handler()

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            handler.removeCallbacksAndMessages(null)
            player.setSurface(holder.surface)
        }

        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder?) {
            play()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            play()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            isLand = null
            handler.removeCallbacksAndMessages(null)
            // Reset, not released: the framework may give this engine a new surface later.
            player.reset()
        }

        override fun onDestroy() {
            player.release()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                play()
            } else {
                pause()
            }
        }

        override fun onCommand(
            action: String?,
            x: Int,
            y: Int,
            z: Int,
            extras: Bundle?,
            resultRequested: Boolean
        ): Bundle? {
            // In preview only, a tap on a stopped or paused video restarts it from the first
            // frame.
            if (action == WallpaperManager.COMMAND_TAP && !player.isPlaying && isPreview) {
                player.seekTo(0)
                player.start();
            }
            return null
        }

        private fun play() {
            // Cancelling first turns a burst of surface and visibility callbacks into one delayed
            // start.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                if (!isVisible) return@postDelayed
                val land = isLand()
                // Example: a 1080x1920 surface gives false. If the loaded video was landscape, the
                // player is reset and gets the portrait URI.
                if (isLand != land) {
                    isLand = land
                    player.reset()
                    player.setDataSource(this@VideoWallpaperService, getWallpaperItem().getUri(this@VideoWallpaperService, isLand!!))
                    player.prepare()
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                }
                player.seekTo(0)
                player.start()
            }, 100)
        }

        private fun pause() {
            handler.post {
                // This runs inside the posted task, so a play queued before it is cancelled and
                // cannot restart after the pause.
                handler.removeCallbacksAndMessages(null)
                player.pause()
            }
        }

        private fun isLand(): Boolean {
            return surfaceHolder.surfaceFrame.width() > surfaceHolder.surfaceFrame.height()
        }
    }
}
