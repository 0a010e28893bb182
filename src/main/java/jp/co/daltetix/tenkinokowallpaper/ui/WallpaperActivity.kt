/*
 * Shows a horizontally paged gallery of wallpapers and lets the user download an item or start an
 * unlock flow. onCreate wires the pager, arrow buttons and action buttons through the binding, and
 * each page selection feeds updatePosition. updatePosition reads the phase and lock state held by
 * the two view models to decide whether download or unlock fades in. Unlocking runs in order: the
 * how-to screen returns, a location dialog is added, onLocationValidated starts the barcode
 * screen, and a RESULT_OK from that screen unlocks, refreshes the pager and plays the unlock
 * animation. loggingItem tracks the current item so that analytics events carry it.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import jp.co.daltetix.tenkinokowallpaper.App
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.databinding.ActivityWallpaperBinding
import jp.co.daltetix.tenkinokowallpaper.model.LockStateViewModel
import jp.co.daltetix.tenkinokowallpaper.model.PhaseViewModel
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperItem
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperRepository
import jp.co.daltetix.tenkinokowallpaper.util.Analytics
import jp.co.daltetix.tenkinokowallpaper.util.Navigator
import jp.co.daltetix.tenkinokowallpaper.util.enableFullScreen
import jp.valrivel.sample.locationapplication.model.Phase

import kotlin.math.max
import kotlin.math.min

class WallpaperActivity : AppCompatActivity(), OnLocationValidatedListener {
    companion object {
        /**
         * Request codes let onActivityResult tell the how-to screen's result apart from the
         * barcode screen's.
         */
        private const val REQUEST_HOW_TO = 1
        private const val REQUEST_QR = 2

        fun intent(context: Context, phase: Phase): Intent {
            val intent = Intent(context, WallpaperActivity::class.java)
            // The "phase" key must match the lookup in onCreate, which casts the extra back to
            // Phase.
            intent.putExtra("phase", phase)
            return intent
        }
    }

    private var binding: ActivityWallpaperBinding? = null
    private lateinit var lockStatusViewModel: LockStateViewModel
    private lateinit var phaseViewModel: PhaseViewModel

    private val analytics: Analytics by lazy { (application as App).analytics }
    /**
     * Replaced on every updatePosition call, so events sent before any page selection report
     * FREE_1.
     */
    private var loggingItem = WallpaperItem.FREE_1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phaseViewModel = ViewModelProviders.of(this).get(PhaseViewModel::class.java).apply {
            // The cast to non-null Phase throws if the extra is absent, so this activity must be
            // started with an intent built by intent().
            setPhase(intent.extras?.get("phase") as Phase)
        }
        lockStatusViewModel = ViewModelProviders.of(this).get(LockStateViewModel::class.java)
            .apply {
                // Loads the lock state that updatePosition later reads through locked.value.
                load(this@WallpaperActivity)
            }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_wallpaper)
        binding?.apply {
            val adapter = WallpaperPagerAdapter(this@WallpaperActivity)
            viewPager.adapter = adapter
            next.setOnClickListener {
                binding?.apply {
                    viewPager.currentItem = min(viewPager.currentItem + 1, adapter.count)
                }
            }
            previous.setOnClickListener {
                binding?.apply {
                    // On page 0, max(-1, 0) keeps the index at 0.
                    viewPager.currentItem = max(viewPager.currentItem - 1, 0)
                }
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    binding?.apply {
                        // Recomputes the download and unlock buttons for the newly selected page.
                        updatePosition(position)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager.SCROLL_STATE_IDLE -> {
                            binding?.apply {
                                val position = viewPager.currentItem

                                // Arrows are restored only once scrolling stops; with 5 pages,
                                // position 4 hides next and shows previous.
                                if (position == 0)
                                    makeInvisibleQuick(previous)
                                else
                                    makeVisible(previous)

                                if (position == adapter.count - 1)
                                    makeInvisibleQuick(next)
                                else
                                    makeVisible(next)
                            }
                        }
                        // While the user drags or the pager settles, both arrows are hidden at
                        // once so they do not sit over a moving page.
                        ViewPager.SCROLL_STATE_DRAGGING, ViewPager.SCROLL_STATE_SETTLING -> {
                            makeInvisibleQuick(previous)
                            makeInvisibleQuick(next)
                        }
                    }
                }
            })
            // Set pager's padding.
            // The padding causes the pager to display smaller size pages of left and right adjacent.
            viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes this sizing run after one layout pass
                    // only.
                    viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    if (viewPager.paddingLeft != 0) return // already set

                    // Example: density 2 gives a 40 px margin; unlockCover 600 px wide gives 640;
                    // a 1080 px pager gives (1080 - 640) / 2 = 220, minus a 48 px previous button,
                    // so 172 px padding on each side. The Float is truncated by toInt.
                    val margin = resources.displayMetrics.density * 20 // 20 dp to px
                    val placeForNewest = unlockCover.width + margin
                    val sidePadding = ((viewPager.width - placeForNewest.toInt()) / 2) - previous.width
                    viewPager.setPadding(sidePadding, 0, sidePadding, 0)
                }
            })
            viewPager.currentItem = 0
            download.setOnClickListener {
                analytics.sendEvent(Analytics.DOWNLOAD, loggingItem)
                binding?.apply {
                    viewPager?.let {
                        // The pager index is used directly as an index into
                        // WallpaperRepository.data, so the adapter's page order must match that
                        // list.
                        Navigator.navigateToWallpaper(this@WallpaperActivity, WallpaperRepository.data[it.currentItem])
                    }
                }
            }
            unlock.setOnClickListener {
                analytics.sendEvent(Analytics.UNLOCK, loggingItem)
                // The how-to screen's result returns under REQUEST_HOW_TO and opens the location
                // dialog whatever its result code.
                Navigator.navigateToAboutForResult(this@WallpaperActivity, REQUEST_HOW_TO)
            }
            about.setOnClickListener {
                analytics.sendEvent(Analytics.ABOUT)
                Navigator.navigateToAbout(this@WallpaperActivity)
            }
            theater.setOnClickListener {
                analytics.sendEvent(Analytics.THEATER)
                Navigator.navigateToTheater(this@WallpaperActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        enableFullScreen()
        phaseViewModel.load()
        // A new observer is added on each resume and removed in onPause, so only one is ever
        // active; it toasts a network error when the loaded phase is NONE.
        phaseViewModel.phase.observe(this, object : Observer<Phase> {
            override fun onChanged(phase: Phase?) {
                if (phase == Phase.NONE) {
                    Toast.makeText(this@WallpaperActivity, R.string.network_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        phaseViewModel.phase.removeObservers(this)
    }

    override fun onLocationValidated() {
        // Starts the QR step; only a RESULT_OK from BarcodeActivity completes the unlock in
        // onActivityResult.
        analytics.sendEvent(Analytics.LOCATION_VALIDATED, loggingItem)
        val intent = Intent(this, BarcodeActivity::class.java)
        startActivityForResult(intent, REQUEST_QR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code opens the dialog; commitAllowingStateLoss lets the transaction commit
        // even if state was already saved when the result arrives.
        if (requestCode == REQUEST_HOW_TO)
            // 位置判定ダイアログを表示
            supportFragmentManager.beginTransaction()
                .add(LocationCheckDialogFragment(), null)
                .commitAllowingStateLoss()
        else if (requestCode == REQUEST_QR && resultCode == RESULT_OK) {
            analytics.sendEvent(Analytics.UNLOCKED, loggingItem)
            lockStatusViewModel.unlock(this)
            // Redraws the pages with the new lock state, then re-evaluates the buttons for the
            // current page, or for page 0 if the binding is gone.
            binding?.viewPager?.adapter?.notifyDataSetChanged()
            updatePosition(binding?.viewPager?.currentItem ?: 0)
            unlockAnimationStart()
        }
    }

    private fun unlockAnimationStart() {
        binding?.apply {
            unlockCover.visibility = View.VISIBLE
            unlockBlock.visibility = View.VISIBLE

            // The cover stays fully shown for 1300 ms, then fades out; on end the cover becomes
            // invisible and unlockBlock is removed from layout.
            val animation = AnimationUtils.loadAnimation(this@WallpaperActivity, android.R.anim.fade_out).apply {
                startOffset = 1300
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        binding?.unlockCover?.visibility = View.INVISIBLE
                        unlockBlock.visibility = View.GONE
                    }
                })
            }
            unlockCover.startAnimation(animation)

            // Setting the frame-animation drawable as background is what allows the cast to
            // AnimationDrawable and starting it.
            unlockImg.setBackgroundResource(R.drawable.unlock)
            val animationDrawable = unlockImg.background as AnimationDrawable
            animationDrawable.start()
        }
    }

    fun updatePosition(position: Int) {
        binding?.apply {
            loggingItem = WallpaperRepository.data[position]
            val item = WallpaperRepository.data[position]
            // The item counts as locked only if it is marked locked and the global locked flag is
            // exactly true; a null flag means unlocked.
            val isLocked = item.locked && lockStatusViewModel.locked.value == true
            val canUnlock = item.canUnlock(phaseViewModel.phase.value)
            // Example: unlocked and unlockable shows download; locked and unlockable shows unlock;
            // when canUnlock is false for the current phase, both are hidden.
            if (!isLocked && canUnlock) {
                makeVisible(download)
            } else {
                makeInvisible(download)
            }
            if (isLocked && canUnlock) {
                makeVisible(unlock)
            } else {
                makeInvisible(unlock)
            }
        }
    }

    fun makeVisible(view: View) {
        // Starting from the current alpha continues a fade that was interrupted; setAutoCancel
        // cancels any other running ObjectAnimator on the same view and property.
        ObjectAnimator.ofFloat(view, "alpha", view.alpha, 1.0f).apply {
            duration = 200 // msec
            setAutoCancel(true)
            start()
        }
        view.visibility = View.VISIBLE
    }

    fun makeInvisibleQuick(view: View) {
        // Sets alpha to 0 almost at once and leaves visibility unchanged, so a later makeVisible
        // can fade in from 0.
        ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.0f).apply {
            duration = 1 // msec
            setAutoCancel(true)
            start()
        }
    }

    private fun makeInvisible(view: View) {
        ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0.0f).apply {
            duration = 200 // msec
            setAutoCancel(true)
            start()
        }
        // Visibility is set right after the fade is started, without waiting for it to finish.
        view.visibility = View.INVISIBLE
    }
}
