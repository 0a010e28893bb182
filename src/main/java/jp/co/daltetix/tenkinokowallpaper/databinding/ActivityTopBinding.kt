/*
 * Wraps an already-inflated top-screen layout and looks up each of its widgets by id once, when
 * the binding is built, so callers reach them as fields.
 */
package jp.co.daltetix.tenkinokowallpaper.databinding

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.databinding.DataBindingComponent

import jp.co.daltetix.tenkinokowallpaper.R

/**
 * Each lookup runs in the constructor into a non-null property, so a root missing any of these ids
 * fails construction.
 */
class ActivityTopBinding(bindingComponent: DataBindingComponent?, root: View) : NoVariableBinding(bindingComponent, root) {
    val title: TextView = root.findViewById(R.id.title)
    val copyright: TextView = root.findViewById(R.id.copyright)
    val about: Button = root.findViewById(R.id.about)
    val theater: Button = root.findViewById(R.id.theater)
    val reset: Button = root.findViewById(R.id.reset)
    val start: Button = root.findViewById(R.id.start)
    val phase: RadioGroup = root.findViewById(R.id.phase)
}
