/*
 * Collects stateless view helpers for system bars, tinting, layout and coordinate mapping. The
 * only shared state is rtl, which stays false until updateRtl runs. Several helpers choose between
 * code paths based on AppFlags.
 */
package dralalio.launcher.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import app.resources.DisplayUtils
import app.resources.TintCompat

object ViewUtils {
    /**
     * Set only by updateRtl, so the value is stale if the configuration changes without another
     * call.
     */
    var rtl = false
        private set

    private fun translatePoints(coords: FloatArray, x: Float, y: Float) {
        // Expects interleaved x, y pairs; an odd-length array throws
        // ArrayIndexOutOfBoundsException on the last step.
        for (i in coords.indices step 2) {
            coords[i] += x
            coords[i + 1] += y
        }
    }

    /**
     * Does nothing unless AppFlags.enabled. Other visibility bits are kept; with extendedFlags the
     * light navigation bar flag is set or cleared together with the light status bar flag.
     */
    fun setLightSystemBars(lightBars: Boolean, activity: Activity) {
        if (!AppFlags.enabled) {
            return
        }
        val v = activity.window.decorView
        var flags = v.systemUiVisibility
        flags = if (lightBars) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        if (AppFlags.extendedFlags) {
            flags = if (lightBars) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
        v.systemUiVisibility = flags
    }

    fun areAnimationsEnabled(context: Context): Boolean {
        // With extendedFlags the system animator setting decides; otherwise power save mode counts
        // as animations disabled.
        return if (AppFlags.extendedFlags) {
            ValueAnimator.areAnimatorsEnabled()
        } else !PendingState.isPowerSaveMode(context)
    }

    fun updateRtl(res: Resources) {
        val config = res.configuration
        rtl = config.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun wrapDrawable(drawable: Drawable): Drawable {
        return DisplayUtils.wrap(drawable)
    }

    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // Callers must use the returned drawable from wrapDrawable, not the argument.
        val newDrawable: Drawable = wrapDrawable(drawable)
        newDrawable.setTintList(null)
        newDrawable.setTint(color)
        return newDrawable
    }

    fun tintDrawableSafe(drawable: Drawable?, color: Int): Drawable? {
        return if (drawable == null) {
            null
        } else tintDrawable(drawable, color)
    }

    fun setBackgroundStroke(view: View, width: Int, color: Int) {
        // Throws ClassCastException unless the background is a GradientDrawable; a null background
        // also fails.
        val background = view.background as GradientDrawable
        background.setStroke(width, color)
    }

    fun setViewHeight(view: View, height: Int) {
        val params = view.layoutParams
        params.height = height
        // Reassigning layoutParams makes the view request a new layout.
        view.layoutParams = params
    }

    /**
     * Map points coordinates from view to ancestor.
     */
    fun mapPointsToAncestor(
        view: View, ancestor: View,
        points: FloatArray,
        includeScroll: Boolean,
        symmetric: Boolean
    ): Float {
        var current: View = view
        var scale = 1f
        // At each level below the ancestor, scroll is removed, the transform is applied and the
        // view's left and top are added. The result multiplies each level's scaleX: a 0.5 view
        // inside a 2.0 parent returns 1.0. The ancestor must be on the parent chain, or the View
        // cast eventually throws.
        while (current != ancestor) {
            if (current != view || includeScroll) {
                // The starting view's own scroll is only applied when includeScroll is set
                translatePoints(points, -current.scrollX.toFloat(), -current.scrollY.toFloat())
            }
            if (!symmetric) {
                // When symmetric is set, each view's rotation, scale and translation are ignored,
                // though scaleX still enters the returned factor.
                current.matrix.mapPoints(points)
            }
            translatePoints(points, current.left.toFloat(), current.top.toFloat())
            scale *= current.scaleX
            current = current.parent as View
        }
        return scale
    }

    fun setBackgroundTintCompat(color: Int, view: View) {
        if (AppFlags.tintListSupported) {
            view.backgroundTintList = ColorStateList.valueOf(color)
        } else {
            view.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }

    fun setBackgroundTint(color: Int, view: View) {
        TintCompat.applyBackgroundTint(view, ColorStateList.valueOf(color))
    }

    fun setImageTint(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }
}
