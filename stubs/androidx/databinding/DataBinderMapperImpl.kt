// Stand-in for the class that the data-binding code generator makes for an app (none runs in this
// build): DataBindingUtil creates it to find the binding class of each layout.
package androidx.databinding

import android.view.View

import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.databinding.ActivityTopBinding
import jp.co.daltetix.tenkinokowallpaper.databinding.ActivityWallpaperBinding
import jp.co.daltetix.tenkinokowallpaper.databinding.ActivityWebBinding
import jp.co.daltetix.tenkinokowallpaper.databinding.ViewWallpaperItemBinding

class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_top -> ActivityTopBinding(bindingComponent, view)
            R.layout.activity_wallpaper -> ActivityWallpaperBinding(bindingComponent, view)
            R.layout.activity_web -> ActivityWebBinding(bindingComponent, view)
            R.layout.view_wallpaper_item -> ViewWallpaperItemBinding(bindingComponent, view)
            else -> null
        }

    // Every layout has a single root, so no binding is made from several views.
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
