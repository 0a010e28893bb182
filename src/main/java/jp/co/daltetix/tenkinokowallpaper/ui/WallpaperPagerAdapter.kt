/*
 * Builds one page per wallpaper for a ViewPager from the repository's items, hiding locked items
 * while the phase is CLOSED and the global lock is on. Two activity-scoped ViewModels drive it:
 * each change to the phase or the lock state refilters the list and rebuilds every page. Each page
 * loads its still image with Glide, chooses which lock, coming-soon and period overlays to show,
 * and plays its video once the video view holds focus for 500 ms.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.databinding.ViewWallpaperItemBinding
import jp.co.daltetix.tenkinokowallpaper.model.LockStateViewModel
import jp.co.daltetix.tenkinokowallpaper.model.PhaseViewModel
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperRepository
import jp.co.daltetix.tenkinokowallpaper.util.RotateTransformation
import jp.valrivel.sample.locationapplication.model.Phase

class WallpaperPagerAdapter(
    private val context: AppCompatActivity
) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val phaseViewModel: PhaseViewModel = ViewModelProviders.of(context).get(PhaseViewModel::class.java)
    private val lockStateViewModel: LockStateViewModel = ViewModelProviders.of(context).get(LockStateViewModel::class.java)
    private var data: List<WallpaperItem> = emptyList()

    /**
     * The observers follow the activity's lifecycle; the direct call fills the list at once so
     * getCount is correct before any LiveData value arrives.
     */
    init {
        lockStateViewModel.locked.observe(context, Observer<Boolean> { updateData() })
        phaseViewModel.phase.observe(context, Observer<Phase> { updateData() })
        updateData()
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val binding =
                DataBindingUtil.inflate<ViewWallpaperItemBinding>(inflater, R.layout.view_wallpaper_item, container, false)
        binding.lifecycleOwner = context

        val item = data[position]
        Glide.with(context)
                .load(item.imageResId)
                .transform(RotateTransformation(-90f))
                .into(binding.imageView)
        // A null lock state counts as locked here, so a locked item stays covered until the state
        // is known.
        val locked = item.locked && (lockStateViewModel.locked.value ?: true)
        val phase = phaseViewModel.phase.value ?: Phase.NONE
        binding.lock.visibility = if ((item.locked && locked) || !item.canUnlock(phase)) View.VISIBLE else View.INVISIBLE
        binding.lockImage.visibility = if (locked) View.VISIBLE else View.INVISIBLE
        binding.lockDescription.visibility = if (item.canUnlock(phase)) View.VISIBLE else View.INVISIBLE

        binding.comingSoon.visibility = if (item.canUnlock(phase)) View.INVISIBLE else View.VISIBLE

        // PHASE2 gets the second period image; any phase other than NONE, PHASE1 and PHASE2 passes
        // resource 0, which leaves the view with no image.
        val periodImage = when(item.unlockPhase){
            Phase.NONE, Phase.PHASE1 -> R.mipmap.time_period_1
            Phase.PHASE2 -> R.mipmap.time_period_2
            else -> 0
        }
        binding.period.setImageResource(periodImage)

        binding.videoview.setVideoURI(item.getUri(context, true))
        // The listener is attached to the video view, so v is that view; postDelayed and
        // removeCallbacks therefore use the same queue, and losing focus within 500 ms cancels the
        // pending start.
        binding.videoview.setOnFocusChangeListener( object : View.OnFocusChangeListener{
            // Fades the still image from the video view's current alpha to 0 (100 ms delay, 50 ms
            // long) so the video shows through, then starts playback.
            val runnable =  Runnable {
                ObjectAnimator.ofFloat(binding.imageView, "alpha", binding.videoview.alpha, 0f).apply {
                    startDelay = 100
                    duration = 50
                    setAutoCancel(true)
                }.start()
                binding.videoview.start()
            }

            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // Locked or not-yet-unlockable items never play; their still image stays at full
                // alpha.
                if(!locked && item.canUnlock(phase)) {
                    if (hasFocus) {
                        v.postDelayed(runnable, 500)
                    } else {
                        binding.videoview.removeCallbacks(runnable)
                        binding.videoview.pause()
                        binding.imageView.alpha = 1.0f
                    }
                }
            }
        })

        // Only the exact flag set of hidden navigation plus fullscreen brings the still image
        // back; any other combination leaves it unchanged.
        binding.videoview.setOnSystemUiVisibilityChangeListener {
            if(it == (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)){
                binding.imageView.alpha = 1.0f
            }
        }

        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        view: Any
    ) {
        // Cancels any pending Glide load for the page's image before the view leaves the
        // container.
        Glide.with(context).clear((view as View).findViewById<View>(R.id.imageView))
        container.removeView(view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page's root view as its key, so identity is enough.
        return obj === view
    }

    override fun getCount(): Int = data.size

    private fun updateData(){
        // An item is dropped only if all three hold: phase is CLOSED, lock is exactly true, and
        // the item is locked; a null lock state keeps every item, for example.
        data = WallpaperRepository.data.asList().filter { item ->
            !(phaseViewModel.phase.value == Phase.CLOSED && lockStateViewModel.locked.value == true && item.locked)
        }
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so overlays
        // reflect the newest phase and lock state.
        return PagerAdapter.POSITION_NONE
    }

}
