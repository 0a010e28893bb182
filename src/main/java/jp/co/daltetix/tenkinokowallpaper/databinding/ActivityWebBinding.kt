/*
 * Gives the web screen typed fields for its WebView, progress bar and close button, looked up by
 * id once from the root view when the binding is built.
 */
package jp.co.daltetix.tenkinokowallpaper.databinding

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar

import androidx.databinding.DataBindingComponent

import jp.co.daltetix.tenkinokowallpaper.R

class ActivityWebBinding(bindingComponent: DataBindingComponent?, root: View) : NoVariableBinding(bindingComponent, root) {
    val webView: WebView = root.findViewById(R.id.webView)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val close: Button = root.findViewById(R.id.close)
}
