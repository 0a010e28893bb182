/*
 * Checks WebActivity under Robolectric. It verifies that the activity loads the Uri given to
 * WebActivity.intent and that its WebViewClient shows and hides the progress bar. Only that Uri
 * stays in the WebView, while other links go to an ACTION_VIEW activity. Close finishes the
 * activity, destroy clears its binding, and an intent without a Uri makes creation throw
 * IllegalArgumentException.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView

import jp.co.daltetix.tenkinokowallpaper.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val about = Uri.parse("https://app-site.example/app_android.html")

    /**
     * The mock answers only url; its other getters return Mockito's defaults.
     */
    private fun request(url: Uri): WebResourceRequest =
        mock(WebResourceRequest::class.java).also { `when`(it.url).thenReturn(url) }

    @Test
    fun loadsItsPageShowsProgressOpensOtherLinksOutsideAndCloses() {
        val controller = Robolectric.buildActivity(WebActivity::class.java, WebActivity.intent(context, about)).setup()
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val progressBar = activity.findViewById<View>(R.id.progressBar)
        assertEquals(about.toString(), shadowOf(webView).lastLoadedUrl)

        // The client's callbacks are invoked by hand instead of through real page loading.
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, about.toString(), null)
        assertEquals(View.VISIBLE, progressBar.visibility)
        client.onPageFinished(webView, about.toString())
        assertEquals(View.GONE, progressBar.visibility)

        // false leaves the load to the WebView; true means the activity took the link itself, here
        // by starting an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(about)))
        val other = Uri.parse("https://app-site.example/other.html")
        assertTrue(client.shouldOverrideUrlLoading(webView, request(other)))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(other, opened.data)

        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
        // Finishing alone does not destroy the activity under Robolectric, so the controller
        // drives pause, stop and destroy before the binding is checked.
        controller.pause().stop().destroy()
        assertNull(activity.binding)
    }

    @Test
    fun refusesToStartWithoutAUrl() {
        // The intent names the activity but carries no data Uri, and create alone is enough to
        // throw.
        assertThrows(IllegalArgumentException::class.java) {
            Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).create()
        }
    }
}
