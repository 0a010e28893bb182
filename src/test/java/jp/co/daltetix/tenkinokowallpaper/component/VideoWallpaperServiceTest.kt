/*
 * Drives the video live wallpaper of the PHASE2_3 item through its engine's callbacks under
 * Robolectric. setUp registers both of the item's videos with the shadow media player, spies on a
 * fresh engine, gives it a mocked surface holder whose frame the test resizes, and takes the
 * engine's private player so its shadow state can be read. surface() then sets size and visibility
 * and runs the posted work. The tests check that the portrait or landscape video plays to match
 * the frame, that playback resumes after the surface is recreated, that hiding pauses, and that a
 * tap restarts only in the preview.
 */
package jp.co.daltetix.tenkinokowallpaper.component

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import java.time.Duration

import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.PhaseTwo3VideoWallpaperService
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.mock
import org.mockito.Mockito.spy
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

/** Android's wallpaper system is played here: it hands the engine a surface, shows it, taps it. */
@RunWith(RobolectricTestRunner::class)
class VideoWallpaperServiceTest {
    /**
     * setupService creates the service and runs its onCreate, so onCreateEngine can be called on
     * it directly.
     */
    private val service = Robolectric.setupService(PhaseTwo3VideoWallpaperService::class.java)
    private val frame = Rect()
    /**
     * One Rect is shared: surface() resizes it in place, so the mocked holder always reports the
     * current size.
     */
    private val holder = mock(SurfaceHolder::class.java).also { `when`(it.surfaceFrame).thenReturn(frame) }
    private lateinit var engine: VideoWallpaperService.VideoEngine
    private lateinit var player: MediaPlayer

    /**
     * Built the same way in setUp and in the assertions, so the data sources compare equal.
     */
    private fun video(name: String) = Uri.parse("android.resource://${service.packageName}/raw/$name")

    @Before
    fun setUp() {
        listOf("v2_3", "v2_3_land").forEach {
            // Registers each video with the shadow player so it knows them when the engine sets
            // them as data sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, video(it)), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        // Spied so that surfaceHolder, isVisible and isPreview can be stubbed per test.
        engine = spy(service.onCreateEngine() as VideoWallpaperService.VideoEngine)
        doReturn(holder).`when`(engine).surfaceHolder
        // Mockito's spy copies the engine's fields, so this is the same player object that the
        // original engine created.
        player = ReflectionHelpers.getField(engine, "player")
        // The player refuses calls in the wrong state, as on a device.
        shadowOf(player).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // Same order as the system: the surface is created before any size or visibility change.
        engine.onSurfaceCreated(holder)
    }

    /** The surface takes the size, shown or not, and the engine's pending work runs. */
    private fun surface(width: Int, height: Int, visible: Boolean = true) {
        // The frame is set first, so the holder already reports the new size when onSurfaceChanged
        // arrives.
        frame.set(0, 0, width, height)
        // Stubbed before the callbacks, so the engine sees the same visibility it is told about.
        doReturn(visible).`when`(engine).isVisible
        engine.onSurfaceChanged(holder, 0, width, height)
        engine.onVisibilityChanged(visible)
        // idleFor also runs tasks posted up to 200 ms ahead, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun state() = shadowOf(player).state

    @Test
    fun playsItsItemsVideoForTheSurfacesShape() {
        // Each item's service is registered with Android as a live wallpaper, disabled until chosen.
        val wallpapers = service.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.MATCH_DISABLED_COMPONENTS)
        // MATCH_DISABLED_COMPONENTS makes disabled services count; the lists must match one to
        // one, so each item has its own wallpaper service and there are no others.
        assertEquals(WallpaperItem.values().map { it.serviceClass.name }.sorted(), wallpapers.map { it.serviceInfo.name }.sorted())
        assertEquals(WallpaperItem.PHASE2_3, service.getWallpaperItem())
        // 1080 by 1920 is taller than wide and picks the portrait video; 1920 by 1080 picks the
        // one ending in _land, and the player switches source while staying started.
        surface(1080, 1920)
        assertEquals(DataSource.toDataSource(service, video("v2_3")), shadowOf(player).dataSource)
        assertEquals(State.STARTED, state())
        surface(1920, 1080)
        assertEquals(DataSource.toDataSource(service, video("v2_3_land")), shadowOf(player).dataSource)
        assertEquals(State.STARTED, state())
        // Android may take the surface away and give the same engine a new one.
        engine.onSurfaceDestroyed(holder)
        engine.onSurfaceCreated(holder)
        surface(1080, 1920)
        assertEquals(DataSource.toDataSource(service, video("v2_3")), shadowOf(player).dataSource)
        assertEquals(State.STARTED, state())
    }

    @Test
    fun pausesWhenHiddenAndATapRestartsOnlyInThePreview() {
        surface(1080, 1920)
        // Same size, now hidden: the player must be paused, not stopped or reset.
        surface(1080, 1920, visible = false)
        assertEquals(State.PAUSED, state())

        // Outside the preview a tap leaves the video paused; only with isPreview true does the
        // same tap start it again.
        doReturn(false).`when`(engine).isPreview
        engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false)
        assertEquals(State.PAUSED, state())
        doReturn(true).`when`(engine).isPreview
        engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false)
        assertEquals(State.STARTED, state())
    }
}
