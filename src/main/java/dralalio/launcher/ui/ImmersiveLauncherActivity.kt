/*
 * Keeps the window in an immersive fullscreen state and hides the system bars again after they are
 * revealed. onCreate writes the first flags and registers the activity as the decor view's
 * visibility listener. Each visibility callback updates systemUiVisible, starts or cancels a
 * four-second re-hide job, slides the header view, then forwards the event to any added listeners.
 * systemUiVisible is the shared state that gates every unforced flag write. Header animations only
 * run after setBarViews has stored a header view.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.Interpolators
import dralalio.launcher.util.SystemBarsUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import resources.Colors
import app.resources.ResourceUtils

abstract class ImmersiveLauncherActivity : LauncherActivity(),
    View.OnSystemUiVisibilityChangeListener {
    companion object

    // Extra system UI flags that subclasses may add.
    open val systemUiFlags: Int = 0

    /**
     * Changed only through updateImmersiveMode; while true, revealed bars are hidden again and
     * focus changes reapply the flags.
     */
    var immersiveMode: Boolean = true
        private set

    /**
     * True when the last visibility callback reported the FULLSCREEN bit clear; it starts false,
     * so onCreate must force its first write.
     */
    private var systemUiVisible = false

    private var systemUiHideJob: Job? = null
    private fun cancelSystemUiHide() {
        systemUiHideJob?.cancel()
    }

    // Hides the system UI again a few seconds after it was revealed.
    private fun scheduleSystemUiHide() {
        cancelSystemUiHide()
        // The job clears its own reference when it finishes; cancelling it during the delay stops
        // it before any flags are written.
        systemUiHideJob = launch {
            delay(4000)
            if (immersiveMode) {
                applySystemUiFlags(visible = true, force = false)
            }
            systemUiHideJob = null
        }
    }

    // A true "visible" sets the fullscreen flag; skipped when nothing changes unless forced.
    private fun applySystemUiFlags(visible: Boolean, force: Boolean) {
        // An unforced call writes only when the tracked visibility already equals the requested
        // one; for example, with systemUiVisible true, a call with visible false returns without
        // writing.
        if (systemUiVisible != visible && !force)
            return
        window.decorView.apply {
            systemUiVisibility  = (systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or systemUiFlags).let {
                if (visible)
                    it or View.SYSTEM_UI_FLAG_FULLSCREEN
                else
                    it and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            }
        }
    }

    private val extraSysUiVisibilityListeners = mutableListOf<View.OnSystemUiVisibilityChangeListener>()
    fun addVisibilityListener(listener: View.OnSystemUiVisibilityChangeListener) {
        extraSysUiVisibilityListeners += listener
    }

    fun setHideNavigation(hide: Boolean) {
        window.decorView.apply {
            // Changes only the navigation bit and leaves every other flag as it was.
            systemUiVisibility  = systemUiVisibility.let {
                if (hide)
                    it or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                else
                    it and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
            }
        }
    }

    fun removeVisibilityListener(listener: View.OnSystemUiVisibilityChangeListener) {
        extraSysUiVisibilityListeners -= listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forced because systemUiVisible is still false while immersiveMode is true, so an
        // unforced call would return early.
        applySystemUiFlags(visible = immersiveMode, force = true)
        window.decorView.setOnSystemUiVisibilityChangeListener(this)
    }

    private var skipAnimation = false
    private var headerView: View? = null
    override fun onSystemUiVisibilityChange(visibility: Int) {
        systemUiVisible = (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN
        if (immersiveMode) {
            if (systemUiVisible) {
                scheduleSystemUiHide()
            } else {
                cancelSystemUiHide()
            }
        } else if (!systemUiVisible) {
            applySystemUiFlags(visible = false, force = false)
        }

        if (!skipAnimation) {
            headerView?.also {
                it.animate()
                    .setDuration(800)
                    .apply {
                        if (systemUiVisible) {
                            interpolator = Interpolators.enter()
                            y(0f)
                        } else {
                            interpolator = Interpolators.exit()
                            // Moves the header fully above its top edge; for example, a 120-pixel
                            // header goes to y -120.
                            y(-it.height.toFloat())
                        }
                    }
            }
        }

        // Listeners are called after the internal handling, in the order they were added; a
        // listener added twice is called twice.
        extraSysUiVisibilityListeners.forEach {
            it.onSystemUiVisibilityChange(visibility)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (immersiveMode) {
            if (hasFocus) {
                // Regaining focus reapplies the flags only if systemUiVisible is true, because the
                // call is unforced.
                applySystemUiFlags(visible = true, force = false)
            } else {
                cancelSystemUiHide()
            }
        }
    }

    fun applySystemUiIfEnabled(visible: Boolean, force: Boolean) {
        if (immersiveMode) {
            applySystemUiFlags(visible, force)
        }
    }

    fun updateImmersiveMode(enabled: Boolean) {
        if (immersiveMode != enabled) {
            immersiveMode  = enabled
            if (!enabled) {
                cancelSystemUiHide()
            }
            // Unforced, so nothing is written unless systemUiVisible already equals the new
            // enabled value.
            applySystemUiFlags(visible = enabled, force = false)
        }
    }

    fun setBarViews(header: View, footer: View) {
        headerView = header
        // When true, the header is not animated and neither bar gets a gradient background.
        skipAnimation = AppFlags.immersiveEnabled &&
                ResourceUtils.getBooleanAttr(this@ImmersiveLauncherActivity, R.attr.transparentSystemBars)
        SystemBarsUtils.update(skipAnimation, this@ImmersiveLauncherActivity)
        if (!skipAnimation) {
            val color = Colors.fromResource(this@ImmersiveLauncherActivity, R.color.barGradient)
            header.background = GradientHelper.create(color, 8, Gravity.TOP)
            footer.background = GradientHelper.create(color, 8, Gravity.BOTTOM)
        }
        header.visibility = View.VISIBLE
        footer.visibility = View.VISIBLE
    }
}
