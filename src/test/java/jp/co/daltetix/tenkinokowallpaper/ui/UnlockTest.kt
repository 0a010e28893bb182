/*
 * Walks the unlock flow of WallpaperActivity for a locked phase-1 item. unlockAt taps unlock,
 * leaves the how-to WebActivity, answers Dexter's location request, and lets the location check
 * run against a fused provider mock that reports the given place and the spot list served by Host.
 * The tests check that a place inside a spot opens the barcode scanner, that a place outside every
 * spot or a server failure or a denied permission each end in their own toast, that leaving
 * mid-check cancels the check without a crash, and that a scanned code unlocks the pages and shows
 * the download button.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks

import java.util.concurrent.CountDownLatch

import jp.co.daltetix.tenkinokowallpaper.Host
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperRepository
import jp.valrivel.sample.locationapplication.model.Phase

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.isNull
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnlockTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A place inside one of the served spots, as insideASpotOpensTheScanner relies on.
     */
    private val atTheStation = Host.location(35.6815, 139.7669)

    @Before
    fun setUp() {
        Host.start()
        // Called before each test, so every test starts from a locked item whatever an earlier
        // test unlocked.
        WallpaperRepository.locked(context)
    }

    /**
     * The list on a locked item of phase 1: unlock tapped, the how-to page seen and left, then the
     * location check with the device at the given place; [during] runs while the check is on.
     */
    private fun unlockAt(
        location: Location,
        granted: Boolean = true,
        during: (ActivityController<WallpaperActivity>) -> Unit = {}
    ): WallpaperActivity {
        // Left ungranted when denying, so only Dexter's answer decides.
        if (granted) shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fused = mock(FusedLocationProviderClient::class.java)
        // The stub calls back at once on the test thread with the given location and returns a
        // finished task; it matches only when the looper argument is null.
        `when`(fused.requestLocationUpdates(any(), any(), isNull())).thenAnswer {
            it.getArgument<LocationCallback>(1).onLocationResult(LocationResult.create(listOf(location)))
            Tasks.forResult<Void>(null)
        }
        // LocationServices is mocked only inside this block, so the whole check has to run before
        // it returns.
        mockStatic(LocationServices::class.java).use { static ->
            static.`when`<FusedLocationProviderClient> { LocationServices.getFusedLocationProviderClient(any(Context::class.java)) }
                .thenReturn(fused)
            val controller = Robolectric.buildActivity(WallpaperActivity::class.java, WallpaperActivity.intent(context, Phase.PHASE1))
                .setup()
            val activity = controller.get()
            // Page 3 without smooth scrolling, so the current item is set at once.
            activity.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(3, false)
            activity.findViewById<View>(R.id.unlock).performClick()
            // The unlock button starts the how-to page for a result; leaving it with
            // RESULT_CANCELED still moves on to the location check.
            val howTo = shadowOf(activity).nextStartedActivityForResult
            assertEquals(WebActivity::class.java.name, howTo.intent.component!!.className)
            shadowOf(activity).receiveResult(howTo.intent, Activity.RESULT_CANCELED, null)

            // The permission is asked through Dexter's activity, answered here before the check
            // can get a location.
            Host.answerPermission(granted)
            // Runs while the check dialog is still open, before the wait below.
            during(controller)
            // The check ends with the dialog dismissed, whatever its outcome, or with the screen gone.
            Host.waitFor { activity.isDestroyed || activity.supportFragmentManager.fragments.none { it is LocationCheckDialogFragment } }
            return activity
        }
    }

    @Test
    fun insideASpotOpensTheScanner() {
        // Inside a spot, the check starts the barcode scanner for a result.
        val scanner = shadowOf(unlockAt(atTheStation)).nextStartedActivityForResult
        assertEquals(BarcodeActivity::class.java.name, scanner.intent.component!!.className)
    }

    @Test
    fun outsideEverySpotToastsAValidationError() {
        // 35.69 is about 0.0085 degrees north of the station, which the test expects to be outside
        // every served spot.
        val activity = unlockAt(Host.location(35.69, 139.7671))
        assertEquals(context.getString(R.string.location_validation_error), ShadowToast.getTextOfLatestToast())
        // Nothing is started, so the flow stops at the toast.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun spotsNotLoadedToastANetworkError() {
        // Set after Host.start in setUp, so the spot request gets a 503.
        Host.serverDown = true
        var crash: Throwable? = null
        // Exceptions that escape on this thread are recorded instead of ending the run, so a null
        // crash means the failure was handled.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        unlockAt(atTheStation)
        assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertNull(crash)
    }

    @Test
    fun leavingDuringTheCheckStopsIt() {
        // The closed latch keeps the spot answer back, so the check is still waiting when the
        // screen goes.
        Host.answers = CountDownLatch(1)
        var crash: Throwable? = null
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        // The only check dialog is taken before the screen is destroyed.
        unlockAt(atTheStation) { controller ->
            val check = controller.get().supportFragmentManager.fragments.filterIsInstance<LocationCheckDialogFragment>().single()
            // Destroying the screen must cancel the dialog's coroutine scope at once.
            controller.pause().stop().destroy()
            assertFalse(check.isActive)
            // The late answer is then released, and the job is waited on until it completes, so
            // any error it throws would be caught here.
            Host.answers.countDown()
            Host.waitFor { check.coroutineContext[Job]!!.isCompleted }
        }
        assertNull(crash)
    }

    @Test
    fun locationDeniedToastsADetectError() {
        // Denied through Dexter, the check cannot get a location and toasts the detect error.
        unlockAt(atTheStation, granted = false)
        assertEquals(context.getString(R.string.location_detect_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aScannedCodeUnlocksThePages() {
        val activity = unlockAt(atTheStation)
        val scanner = shadowOf(activity).nextStartedActivityForResult
        // The scanner returns RESULT_OK, and the looper runs so the screen can apply the unlock.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        // Read with a default of true, so a missing key also fails: the unlock must write false.
        assertEquals(false, context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE).getBoolean("locked", true))
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The adapter builds page 3's view so its lock overlay can be checked.
        val page = pager.adapter!!.instantiateItem(pager, 3) as View
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.lock).visibility)
        // After the unlock, download shows and unlock hides, and the unlock image's animation is
        // running.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.download).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.unlock).visibility)
        assertTrue((activity.findViewById<ImageView>(R.id.unlockImg).background as AnimationDrawable).isRunning)
    }
}
