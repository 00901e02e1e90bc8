package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import dralalio.launcher.util.Interpolators

/**
 * Holds the home list; a pull past the list's ends moves it with resistance, and it springs back.
 */
class RubberBandLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun pull(distance: Float) {
        translationY += distance * RESISTANCE
    }

    fun animateOverscroll(target: Float) {
        animate().translationY(target).setDuration(250).setInterpolator(Interpolators.enter())
    }

    companion object {
        private const val RESISTANCE = 0.3f
    }
}
