package dralalio.launcher.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity

object GradientHelper {
    /**
     * A scrim that starts with [color] at the [gravity] edge (TOP or BOTTOM) and fades out over
     * [stops] colour stops, easing so that it has no visible edge.
     */
    fun create(color: Int, stops: Int, gravity: Int): Drawable {
        val alpha = Color.alpha(color)
        val colors = IntArray(stops) { i ->
            val remaining = 1f - i / (stops - 1f)
            val eased = remaining * remaining * remaining
            (Math.round(alpha * eased) shl 24) or (color and 0xFFFFFF)
        }
        val orientation = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM)
            GradientDrawable.Orientation.BOTTOM_TOP else GradientDrawable.Orientation.TOP_BOTTOM
        return GradientDrawable(orientation, colors)
    }
}
