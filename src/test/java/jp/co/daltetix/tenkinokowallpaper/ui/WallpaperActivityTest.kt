/*
 * Drives WallpaperActivity under Robolectric by opening it for a Phase through
 * WallpaperActivity.intent. The tests then read its ViewPager, the page views, the arrow and
 * action buttons, analytics calls, started activities and toasts. Pages are built by calling the
 * pager's adapter directly. Each arrow click is followed by idling the main looper, so paging and
 * the button updates settle before the assertions. Host.start runs before every test, one test
 * sets Host.serverDown before opening, and Firebase analytics is replaced by a static mock only
 * inside the download test.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.google.firebase.analytics.FirebaseAnalytics

import java.time.Duration

import jp.co.daltetix.tenkinokowallpaper.Host
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.component.wallpaper.Free1VideoWallpaperService
import jp.valrivel.sample.locationapplication.model.Phase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WallpaperActivityTest {
    /**
     * The application from Robolectric, used to build intents, read strings and query the enabled
     * state of the wallpaper service component.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each activity is opened only after Host.start has returned.
     */
    @Before
    fun setUp() = Host.start()

    /**
     * setup() takes the activity through create, start and resume, so its views and pager adapter
     * exist when it is returned.
     */
    private fun open(phase: Phase): WallpaperActivity =
        Robolectric.buildActivity(WallpaperActivity::class.java, WallpaperActivity.intent(context, phase)).setup().get()

    /**
     * Advances the main looper's clock by one second and runs every task that falls due, so posted
     * or delayed work such as page changes has finished before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun pager(activity: WallpaperActivity) = activity.findViewById<ViewPager>(R.id.viewPager)

    /** The page that the adapter builds for the position, as the pager would ask for it. */
    private fun page(activity: WallpaperActivity, position: Int): View =
        pager(activity).let { it.adapter!!.instantiateItem(it, position) as View }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun pagesShowEachItemsLockAndPhase() {
        val activity = open(Phase.PHASE1)
        // Under PHASE1 the adapter holds 11 pages, positions 0 to 10.
        assertEquals(11, pager(activity).adapter!!.count)

        val free = page(activity, 0)
        // The flags are in the order lock, lockImage, lockDescription, comingSoon; the item at
        // position 0 shows only lockDescription.
        assertEquals(listOf(false, false, true, false), listOf(R.id.lock, R.id.lockImage, R.id.lockDescription, R.id.comingSoon).map { free.shown(it) })
        val unlockable = page(activity, 3)
        // Position 3 shows the lock, its image and the description, but not comingSoon.
        assertEquals(listOf(true, true, true, false), listOf(R.id.lock, R.id.lockImage, R.id.lockDescription, R.id.comingSoon).map { unlockable.shown(it) })
        val comingSoon = page(activity, 7)
        // Position 7 swaps the description for comingSoon and also carries a period drawable.
        assertEquals(listOf(true, true, false, true), listOf(R.id.lock, R.id.lockImage, R.id.lockDescription, R.id.comingSoon).map { comingSoon.shown(it) })
        assertNotNull(comingSoon.findViewById<ImageView>(R.id.period).drawable)

        // The preview image arrives through Glide, turned a quarter to portrait.
        val shown = (0 until pager(activity).childCount).map { pager(activity).getChildAt(it).findViewById<ImageView>(R.id.imageView) }
        // The children are read once, when the list above is built; the wait ends as soon as any
        // of their imageViews has a drawable.
        Host.waitFor { shown.any { it.drawable != null } }
        val preview = shown.first { it.drawable != null }.drawable
        // A drawable taller than it is wide means the preview was turned to portrait.
        assertTrue(preview.intrinsicHeight > preview.intrinsicWidth)
    }

    @Test
    fun closedDropsTheLockedItems() {
        // CLOSED leaves 3 of the 11 items that PHASE1 shows.
        assertEquals(3, pager(open(Phase.CLOSED)).adapter!!.count)
    }

    @Test
    fun arrowsMoveThePagesAndButtonsFollowTheItem() {
        val activity = open(Phase.PHASE1)
        val download = activity.findViewById<View>(R.id.download)
        val unlock = activity.findViewById<View>(R.id.unlock)
        // Three clicks from position 0 land on position 3, the lockable item, so unlock shows and
        // download is hidden.
        repeat(3) { activity.findViewById<View>(R.id.next).performClick(); idle() }
        assertEquals(3, pager(activity).currentItem)
        assertEquals(View.VISIBLE, unlock.visibility)
        assertEquals(View.INVISIBLE, download.visibility)

        // One step back to position 2 swaps the two buttons again.
        activity.findViewById<View>(R.id.previous).performClick()
        idle()
        assertEquals(2, pager(activity).currentItem)
        assertEquals(View.VISIBLE, download.visibility)
        assertEquals(View.INVISIBLE, unlock.visibility)

        // Jumps straight to the last index, 10, with no animation; next fades to alpha 0 while
        // previous stays at 1.
        pager(activity).setCurrentItem(10, false)
        idle()
        assertEquals(0f, activity.findViewById<View>(R.id.next).alpha)
        assertEquals(1f, activity.findViewById<View>(R.id.previous).alpha)
    }

    @Test
    fun downloadLogsTheItemAndOpensTheChooserOnItsService() {
        val firebase = mock(FirebaseAnalytics::class.java)
        // The static mock lasts only inside use, so FirebaseAnalytics.getInstance returns the mock
        // just while the activity below is opened and clicked.
        mockStatic(FirebaseAnalytics::class.java).use { static ->
            static.`when`<FirebaseAnalytics> { FirebaseAnalytics.getInstance(any()) }.thenReturn(firebase)
            val activity = open(Phase.PHASE1)
            activity.findViewById<View>(R.id.download).performClick()

            val parameters = ArgumentCaptor.forClass(Bundle::class.java)
            verify(firebase).logEvent(eq("downloaded"), parameters.capture())
            // The item at position 0 is logged under the name free_1.
            assertEquals("free_1", parameters.value.getString("wallpaper"))
            val service = ComponentName(context, Free1VideoWallpaperService::class.java)
            // The click enables the item's wallpaper service, then starts the live-wallpaper
            // chooser pointed at that same component.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(service))
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
            assertEquals(service, chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        }
    }

    @Test
    fun anUnreachableServerToastsANetworkError() {
        // Set before the activity opens, so its first request already fails.
        Host.serverDown = true
        open(Phase.NONE)
        idle()
        // The failure is reported as a toast carrying the network_error string.
        assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
    }
}
