package app.resources

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/** A spring that settles at [finalPosition]. */
class SpringConfig(finalPosition: Float) {
    val force = SpringForce(finalPosition)

    fun damping(ratio: Float) {
        force.dampingRatio = ratio
    }

    fun stiffness(stiffness: Float) {
        force.stiffness = stiffness
    }
}

/** How a spring's value scales a view. */
sealed class Scaler : FloatPropertyCompat<View>("scale") {
    /** The value is in pixels, relative to the view's width: it grows the view by that much over its natural scale of 1. */
    object Relative : Scaler() {
        override fun getValue(view: View): Float = (view.scaleX - 1f) * view.width.coerceAtLeast(1)

        override fun setValue(view: View, value: Float) {
            view.scaleX = 1f + value / view.width.coerceAtLeast(1)
            view.scaleY = view.scaleX
        }
    }
}

/** Springs [view]'s scale through [scaler]. */
class SpringAnimator(view: View, scaler: Scaler) {
    val animation = SpringAnimation(view, scaler)

    fun applySpring(config: SpringConfig) {
        animation.spring = config.force
    }

    fun startVelocity(velocity: Float) {
        animation.setStartVelocity(velocity)
    }

    fun animateTo(position: Float) {
        animation.animateToFinalPosition(position)
    }
}
