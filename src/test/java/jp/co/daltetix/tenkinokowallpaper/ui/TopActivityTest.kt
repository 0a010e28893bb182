/*
 * Launches TopActivity as the launcher does, with Host serving the spot answers, and checks the
 * screen's behaviour: the title fades in and the start button pulses until the phase arrives,
 * after which the pulse is replaced; start opens the wallpaper list with the checked phase or the
 * loaded one and finishes; about and theater open their pages; reset locks the wallpapers again.
 * open() returns at once, while launch() waits until the phase has loaded, so tests that tap
 * buttons work on the loaded state.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.RadioGroup

import java.util.concurrent.CountDownLatch

import androidx.lifecycle.ViewModelProviders

import jp.co.daltetix.tenkinokowallpaper.App
import jp.co.daltetix.tenkinokowallpaper.Host
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.model.LockStateViewModel
import jp.co.daltetix.tenkinokowallpaper.model.PhaseViewModel
import jp.valrivel.sample.locationapplication.model.Phase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopActivityTest {
    /**
     * Passed to the LockStateViewModel calls so they work on the app's own storage.
     */
    private val context = RuntimeEnvironment.getApplication() as App

    /**
     * Host is one object for all tests, so each test starts with the server up, answers released
     * and Firebase's provider set up again.
     */
    @Before
    fun setUp() = Host.start()

    /** TopActivity as the launcher starts it. */
    private fun open(): TopActivity {
        // The package's launch intent, so the test also fails if TopActivity is not the launcher
        // entry.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return Robolectric.buildActivity(TopActivity::class.java, intent).setup().get()
    }

    /**
     * ViewModelProviders.of(activity) hands back the activity's own PhaseViewModel, the one its
     * code loads into.
     */
    private fun phaseOf(activity: TopActivity) = ViewModelProviders.of(activity).get(PhaseViewModel::class.java).phase

    /** TopActivity as the launcher starts it, once the phase from the spot server has arrived. */
    private fun launch(): TopActivity = open().also { activity -> Host.waitFor { phaseOf(activity).value != null } }

    @Test
    fun launchFadesInThenLoadsThePhaseAndFadesInTheStartButton() {
        // A closed latch holds back the server's answer, so the screen can be checked before any
        // phase arrives.
        Host.answers = CountDownLatch(1)
        val activity = open()
        val start = activity.findViewById<View>(R.id.start)
        // Before the answer: the title has a fade animation and start has a scale animation that
        // repeats forever.
        assertTrue(activity.findViewById<View>(R.id.title).animation is AlphaAnimation)
        val pulse = start.animation as ScaleAnimation
        assertEquals(Animation.INFINITE, pulse.repeatCount)

        // Releasing the latch lets the phase load; the served data gives PHASE1, and start's
        // animation is then a different object from the pulse.
        Host.answers.countDown()
        Host.waitFor { phaseOf(activity).value != null }
        assertEquals(Phase.PHASE1, phaseOf(activity).value)
        assertNotSame(pulse, start.animation)
    }

    @Test
    fun startOpensTheListWithTheCheckedPhaseOrTheLoadedOne() {
        val checked = launch()
        // Checking phase3 must send Phase.CLOSED in the phase extra and finish this screen.
        checked.findViewById<RadioGroup>(R.id.phase).check(R.id.phase3)
        checked.findViewById<View>(R.id.start).performClick()
        val started = shadowOf(checked).nextStartedActivity
        assertEquals(WallpaperActivity::class.java.name, started.component!!.className)
        assertEquals(Phase.CLOSED, started.getSerializableExtra("phase"))
        assertTrue(checked.isFinishing)

        // With nothing checked, the loaded PHASE1 is sent instead.
        val unchecked = launch()
        unchecked.findViewById<View>(R.id.start).performClick()
        assertEquals(Phase.PHASE1, shadowOf(unchecked).nextStartedActivity.getSerializableExtra("phase"))
    }

    @Test
    fun aboutAndTheaterOpenTheirPages() {
        val activity = launch()
        // About opens the in-app WebActivity with its page as the intent data.
        activity.findViewById<View>(R.id.about).performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, about.component!!.className)
        assertEquals(Uri.parse("https://app-site.example/app_android.html"), about.data)

        // Theater instead hands its page to any app that takes ACTION_VIEW.
        activity.findViewById<View>(R.id.theater).performClick()
        val theater = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, theater.action)
        assertEquals(Uri.parse("https://cinema.example/theaterlist/film.html"), theater.data)
    }

    @Test
    fun resetLocksTheWallpapersAgain() {
        val activity = launch()
        // unlock writes to shared storage, so a fresh view model sees what the activity's reset
        // writes back.
        LockStateViewModel().unlock(context)
        activity.findViewById<View>(R.id.reset).performClick()
        val lockState = LockStateViewModel().apply { load(context) }
        // Waited for, since the reset and the load need not be done when the click returns.
        Host.waitFor { lockState.locked.value == true }
    }
}
