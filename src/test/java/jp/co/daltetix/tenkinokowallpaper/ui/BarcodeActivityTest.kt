/*
 * Runs the QR scanner screen under Robolectric with the device pieces it needs supplied by the
 * test: a preview SurfaceView with a real size, a back camera, a granted camera permission, Play
 * services reported available through a static mock, and a constructed BarcodeDetector whose
 * processor is captured. scan() feeds codes straight to that processor as if the camera had found
 * them, each followed by an empty detection, and runs the main looper after each. The tests check
 * that an accepted code finishes with RESULT_OK, that an unknown code seen twice toasts once while
 * its toast is shown, that missing Play services ends in a dialog whose cancel closes the screen,
 * and that Up closes it.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import jp.co.daltetix.tenkinokowallpaper.Host
import jp.co.daltetix.tenkinokowallpaper.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockConstruction
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The device's camera preview surface, which has a size where Robolectric's has none. */
@Implements(SurfaceView::class)
class ShadowPreviewSurfaceView : ShadowSurfaceView() {
    /**
     * Only the frame is overridden: a portrait rect 1080 wide and 1920 high, which the scanner can
     * read as the preview's size.
     */
    private val holder = object : FakeSurfaceHolder() {
        override fun getSurfaceFrame() = Rect(0, 0, 1080, 1920)
    }

    /**
     * With this shadow in the config, getHolder on any SurfaceView in these tests returns such a
     * sized holder.
     */
    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPreviewSurfaceView::class])
class BarcodeActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Scans the codes with Play services present and the camera allowed; the vision module's part,
     * finding them in the camera's frames, is played here.
     */
    private fun scan(vararg codes: String, beforeEach: (BarcodeActivity) -> Unit = {}): BarcodeActivity {
        // The camera permission is granted and one back-facing camera exists, so the activity has
        // a camera to open.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val playServices = mock(GoogleApiAvailability::class.java)
        // Any context passed gets SUCCESS, so the activity goes on to scanning instead of showing
        // its Play services error.
        `when`(playServices.isGooglePlayServicesAvailable(any())).thenReturn(ConnectionResult.SUCCESS)
        // Both mocks hold only inside their use blocks, so the activity has to be built and every
        // code fed before they close.
        mockStatic(GoogleApiAvailability::class.java).use { static ->
            static.`when`<GoogleApiAvailability> { GoogleApiAvailability.getInstance() }.thenReturn(playServices)
            mockConstruction(BarcodeDetector::class.java).use { detectors ->
                val activity = Robolectric.buildActivity(BarcodeActivity::class.java).setup().get()
                // Dexter's permission activity is answered first; the detector is looked up only
                // after that.
                Host.answerPermission(true)
                @Suppress("UNCHECKED_CAST")
                val processor = ArgumentCaptor.forClass(Detector.Processor::class.java) as ArgumentCaptor<Detector.Processor<Barcode>>
                // single() also asserts that exactly one detector was constructed; the processor
                // it was given is the activity's own.
                verify(detectors.constructed().single()).setProcessor(processor.capture())
                val tracking = processor.value
                codes.forEach { code ->
                    beforeEach(activity)
                    // A code is one Barcode at key 0 with only rawValue set.
                    val found = SparseArray<Barcode>().apply { put(0, Barcode().apply { rawValue = code }) }
                    tracking.receiveDetections(Detector.Detections(found, Frame.Metadata(), true))
                    // Each code is lost from view again, so the next one is new.
                    tracking.receiveDetections(Detector.Detections(SparseArray(), Frame.Metadata(), true))
                    // Runs the main-thread work from each detection, such as finishing or
                    // toasting, before the next code arrives.
                    shadowOf(Looper.getMainLooper()).idle()
                }
                // Returning here closes both use blocks, so later calls reach the real classes
                // again.
                return activity
            }
        }
    }

    @Test
    fun anAcceptedCodeReturnsOk() {
        val activity = scan("https://qr.example/?g=hodaka")
        // An accepted code finishes the screen at once with RESULT_OK.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anotherCodeToastsOnceWhileShown() {
        val activity = scan("https://qr.example/?g=other", "https://qr.example/?g=other") { activity ->
            val toast = ReflectionHelpers.getField<Toast>(activity, "toast")
            if (toast.view == null) {
                // The device gives a text toast a view of its own, as it does for target 28.
                toast.view = TextView(activity)
            } else if (toast.view!!.parent == null) {
                // and shows it on screen once the toast is shown.
                activity.addContentView(toast.view, ViewGroup.LayoutParams(100, 100))
            }
        }
        // The unknown code leaves the screen open, and its second sighting adds no toast while the
        // first one is on screen.
        assertFalse(activity.isFinishing)
        assertEquals(context.getString(R.string.qr_error_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun withoutPlayServicesTheErrorDialogClosesTheScreen() {
        // Built without scan()'s mocks, so the activity shows its error dialog; cancelling it and
        // running posted work must finish the screen.
        val activity = Robolectric.buildActivity(BarcodeActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun upClosesTheScreen() {
        val activity = Robolectric.buildActivity(BarcodeActivity::class.java).setup().get()
        // android.R.id.home is the id of the Up button in the action bar.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
