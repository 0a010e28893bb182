/*
 * Checks, under Robolectric, the small rules that the app's jobs depend on: how phase codes map to
 * phases, how a spot server failure reaches callers and the loaded phase, from which phase each
 * wallpaper item unlocks, where a spot's range ends, and which scanned QR codes count.
 */
package jp.co.daltetix.tenkinokowallpaper

import jp.co.daltetix.tenkinokowallpaper.component.QrCodeService
import jp.co.daltetix.tenkinokowallpaper.model.PhaseViewModel
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem
import jp.co.daltetix.tenkinokowallpaper.ui.LocationCheckDialogFragment
import jp.valrivel.sample.locationapplication.component.SpotRepository
import jp.valrivel.sample.locationapplication.model.Phase
import jp.valrivel.sample.locationapplication.model.UnlockSpot
import jp.valrivel.sample.locationapplication.model.UnlockSpotPlace
import jp.valrivel.sample.locationapplication.model.UnlockSpotRange

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import retrofit2.HttpException

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun phaseCodesOutsideTheKnownOnesAreNone() {
        assertEquals(Phase.PHASE2, Phase.valueOf(2))
        // 7 is no known code, so valueOf falls back to NONE instead of throwing.
        assertEquals(Phase.NONE, Phase.valueOf(7))
    }

    @Test
    fun spotServerErrorsReachTheCallerAndTheLoadedPhaseIsNone() = runBlocking {
        // Host.start clears serverDown, so it has to be set afterwards for the server to answer
        // 503.
        Host.start()
        Host.serverDown = true
        try {
            SpotRepository.getUnlockLocations()
            fail("no error")
        } catch (e: HttpException) {
            // Retrofit's HttpException carries the server's status, here the 503 from Host.
            assertEquals(503, e.code())
        }
        val viewModel = PhaseViewModel()
        // join waits only for the load job; waitFor then runs the main looper until the phase
        // reads NONE, in case the value is handed to the main thread after the job ends.
        viewModel.load().join()
        Host.waitFor { viewModel.phase.value == Phase.NONE }
    }

    @Test
    fun anItemUnlocksFromItsPhaseOn() {
        // Free items unlock even with no phase; a phased item needs its own phase or a later one,
        // and CLOSED counts as later than PHASE2.
        assertTrue(WallpaperItem.FREE_1.canUnlock(null))
        assertFalse(WallpaperItem.PHASE1_1.canUnlock(null))
        assertFalse(WallpaperItem.PHASE1_1.canUnlock(Phase.PHASE0))
        assertTrue(WallpaperItem.PHASE1_1.canUnlock(Phase.PHASE1))
        assertFalse(WallpaperItem.PHASE2_1.canUnlock(Phase.PHASE1))
        assertTrue(WallpaperItem.PHASE2_1.canUnlock(Phase.CLOSED))
    }

    @Test
    fun aSpotsRangeIncludesItsBounds() {
        // Centre 35.0, 139.0 with range 0.5 and 0.25: the box runs from 34.5 to 35.5 in latitude
        // and from 138.75 to 139.25 in longitude, bounds included, so 35.51 and 139.26 fall
        // outside.
        val spot = UnlockSpot(1, "spot", "address", UnlockSpotPlace(35.0, 139.0), UnlockSpotRange(0.5, 0.25))
        assertTrue(spot.isWithinRange(Host.location(35.5, 138.75)))
        assertTrue(spot.isWithinRange(Host.location(34.5, 139.25)))
        assertFalse(spot.isWithinRange(Host.location(35.51, 139.0)))
        assertFalse(spot.isWithinRange(Host.location(35.0, 139.26)))

        val check = LocationCheckDialogFragment()
        assertTrue(check.isValidLocation(Host.location(35.0, 139.0), listOf(spot)))
        // A null location or an empty spot list never counts as valid.
        assertFalse(check.isValidLocation(null, listOf(spot)))
        assertFalse(check.isValidLocation(Host.location(35.0, 139.0), emptyList()))
    }

    @Test
    fun onlyTheExactQrCodesAreAccepted() {
        // Matching is on the whole string: a trailing slash or one more query parameter is
        // refused.
        assertTrue(QrCodeService.accept("https://qr.example/?g=hina"))
        assertFalse(QrCodeService.accept("https://qr.example/?g=hina/"))
        assertFalse(QrCodeService.accept("https://qr.example/?g=hina&x=1"))
    }
}
