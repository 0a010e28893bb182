/*
 * Shows one web page in a WebView inside a full-screen activity, with a progress bar and a close
 * button. The launch URL travels as the intent's data; loading any other URL is handed to an
 * external browser through Navigator. JavaScript is off, and the binding is released in onDestroy.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.databinding.ActivityWebBinding
import jp.co.daltetix.tenkinokowallpaper.util.Navigator
import jp.co.daltetix.tenkinokowallpaper.util.enableFullScreen

class WebActivity : AppCompatActivity() {
    companion object {
        /**
         * Puts the URL in the intent's data, which onCreate requires.
         */
        fun intent(context: Context, url: Uri): Intent {
            return Intent(context, WebActivity::class.java)
                    .setData(url)
        }
    }

    var binding: ActivityWebBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web)

        // Stops start-up with an exception when the intent has no URL.
        intent.data ?: throw IllegalArgumentException("URL is NOT empty.")

        setupWebView()
        loadUrl(intent.data!!)

        binding?.close?.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only once at creation.
        enableFullScreen()
    }

    override fun onDestroy() {
        binding?.unbind()
        // Clearing the binding turns later WebView callbacks that use binding?. into no-ops.
        binding = null
        super.onDestroy()
    }

    private fun setupWebView() {
        // 遷移等のWebViewの挙動を設定
        binding?.webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding?.progressBar?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding?.progressBar?.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // アクティビティの起動URLと一致しないURLは外部で開く
                if (request != null && request.url != intent.data) {
                    Navigator.navigateToExternalWebView(this@WebActivity, request.url)
                    return true
                }
                // それ以外はWebView内で読み込む
                return false
            }
        }

        // JavaScript無効
        binding?.webView?.settings?.javaScriptEnabled = false

        // 混合コンテンツを常に許可
        binding?.webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
    }

    private fun loadUrl(url: Uri) {
        binding?.webView?.loadUrl(url.toString())
    }

}
