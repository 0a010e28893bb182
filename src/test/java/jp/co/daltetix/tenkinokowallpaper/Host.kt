package jp.co.daltetix.tenkinokowallpaper

import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper

import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.karumi.dexter.DexterActivity

import java.io.File
import java.util.concurrent.CountDownLatch

import jp.valrivel.sample.locationapplication.component.SpotRepository

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the device's part around the app: the spot server's stand-in (stubs/, served by path),
 * the content provider that Android would start, and the main looper.
 */
object Host {
    /** While true, the spot server answers every request with an error. */
    var serverDown = false

    /** The spot server answers once this opens, so a test can see the app before the answer. */
    var answers = CountDownLatch(0)

    private val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    answers.await()
                    val file = File("stubs", request.path!!.removePrefix("/"))
                    return if (serverDown || !file.isFile) MockResponse().setResponseCode(503)
                    else MockResponse().setBody(file.readText())
                }
            }
            start()
            SpotRepository.baseUrl = url("/").toString()
        }
    }

    fun start() {
        server
        serverDown = false
        answers = CountDownLatch(0)
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    }

    /** A location as the fused provider delivers it. */
    fun location(lat: Double, lng: Double) = Location("fused").apply { latitude = lat; longitude = lng }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The user's answer when Dexter's activity asks the device for a permission. */
    fun answerPermission(granted: Boolean) {
        shadowOf(Looper.getMainLooper()).idle()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val started = generateSequence { application.nextStartedActivity }
            .firstOrNull { it.component?.className == DexterActivity::class.java.name } ?: return
        val controller = Robolectric.buildActivity(DexterActivity::class.java, started).setup()
        val dexter = controller.get()
        shadowOf(dexter).lastRequestedPermission?.apply {
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            dexter.onRequestPermissionsResult(requestCode, requestedPermissions, IntArray(requestedPermissions.size) { result })
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (dexter.isFinishing) controller.pause().stop().destroy()
    }
}
