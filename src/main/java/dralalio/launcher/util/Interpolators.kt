package dralalio.launcher.util

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

object Interpolators {
    /** Decelerates: for views coming on screen. */
    fun enter(): Interpolator = PathInterpolator(0f, 0f, 0.2f, 1f)

    /** Accelerates: for views leaving the screen. */
    fun exit(): Interpolator = PathInterpolator(0.4f, 0f, 1f, 1f)
}
