package jp.co.daltetix.tenkinokowallpaper.ui

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import jp.co.daltetix.tenkinokowallpaper.App
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.databinding.ActivityTopBinding
import jp.co.daltetix.tenkinokowallpaper.model.PhaseViewModel
import jp.co.daltetix.tenkinokowallpaper.model.WallpaperRepository
import jp.co.daltetix.tenkinokowallpaper.util.Analytics
import jp.co.daltetix.tenkinokowallpaper.util.Navigator
import jp.co.daltetix.tenkinokowallpaper.util.enableFullScreen
import jp.valrivel.sample.locationapplication.model.Phase

class TopActivity : AppCompatActivity() {

    /**
     * Nullable so onDestroy can drop it, and the phase observer checks it with `?.` before
     * animating.
     */
    private var binding: ActivityTopBinding? = null

    /**
     * Resolved on first use, which is the first tracked button tap; it needs the Application to be
     * an App.
     */
    val analytics: Analytics by lazy {
        (application as App).analytics
    }
    /**
     * Filled only by the phase observer; read by the start button when no radio button is checked.
     */
    private lateinit var phase: Phase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityTopBinding>(this,R.layout.activity_top).also { topBinding ->
            topBinding.start.setOnClickListener {
                analytics.sendEvent(Analytics.START)
                // checkedRadioButtonId is -1 when nothing is checked, which lands in the else
                // branch and reuses the observed phase. Checking phase3, for example, gives
                // Phase.CLOSED.
                val newPhase = when (topBinding.phase.checkedRadioButtonId) {
                    R.id.phase0 -> Phase.PHASE0
                    R.id.phase1 -> Phase.PHASE1
                    R.id.phase2 -> Phase.PHASE2
                    R.id.phase3 -> Phase.CLOSED
                    else -> phase
                }
                Navigator.navigateToWallpaperList(this, newPhase)
                // Finishing removes this screen, so Back from the wallpaper list does not return
                // here.
                finish()
            }
            topBinding.about.setOnClickListener {
                analytics.sendEvent(Analytics.ABOUT)
                Navigator.navigateToAbout(this)
            }
            topBinding.theater.setOnClickListener {
                analytics.sendEvent(Analytics.THEATER)
                Navigator.navigateToTheater(this)
            }
            topBinding.reset.setOnClickListener {
                // Unlike the other buttons, reset sends no analytics event and does not navigate.
                WallpaperRepository.locked(this)
            }
            // One Animation instance is started on all four views, and its end listener starts the
            // start button's pulse.
            AnimationUtils.loadAnimation(this, R.anim.top_fade_in).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation?) {
                        AnimationUtils.loadAnimation(this@TopActivity, R.anim.start_button_animation)
                            .apply {
                                // INFINITE with REVERSE plays the pulse forward, then backward,
                                // endlessly.
                                repeatCount = Animation.INFINITE
                                repeatMode = Animation.REVERSE
                                topBinding.start.startAnimation(this)
                            }
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            }.let {
                topBinding.title.startAnimation(it)
                topBinding.theater.startAnimation(it)
                topBinding.about.startAnimation(it)
                topBinding.copyright.startAnimation(it)
            }
        }
        ViewModelProviders.of(this).get(PhaseViewModel::class.java).run {
            // Runs for each phase value while the activity is at least started.
            phase.observe(this@TopActivity, Observer {
                this@TopActivity.phase = it
                binding?.also { topBinding ->
                    AnimationUtils.loadAnimation(this@TopActivity, R.anim.top_fade_in).apply {
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationEnd(animation: Animation?) {
                                AnimationUtils.loadAnimation(
                                    this@TopActivity,
                                    R.anim.start_button_animation
                                )
                                    .apply {
                                        repeatCount = Animation.INFINITE
                                        repeatMode = Animation.REVERSE
                                        topBinding.start.startAnimation(this)
                                    }
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                            override fun onAnimationStart(animation: Animation?) {
                            }
                        })
                    }.let {
                        // Only the start button fades here. After the fade ends, the listener
                        // above restarts its pulse.
                        topBinding.start.startAnimation(it)
                    }
                }
            })
            load()
        }

        // Listeners are registered with this activity, so the Task API removes them when it stops.
        // The link is null if the intent carries none.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                pendingDynamicLinkData?.link
            }
            .addOnFailureListener(this) {
            }
    }

    override fun onResume() {
        super.onResume()
        // Full screen is applied again each time the screen returns to the foreground.
        enableFullScreen()
    }

    override fun onDestroy() {
        // Unbinding releases the binding's hold on the views, and the null stops any later
        // observer call from animating them.
        binding?.unbind()
        binding = null
        super.onDestroy()
    }

}
