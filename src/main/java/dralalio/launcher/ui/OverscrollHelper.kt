package dralalio.launcher.ui

import android.os.Build
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

/**
 * Watches a list pulled past its ends: the pull stretches the rubber band, and the callback hears
 * which way the pull goes each time it turns, and when it is let go.
 */
class OverscrollHelper(private val rubberBand: RubberBandLayout, private val callback: OverscrollCallback) :
    RecyclerView.EdgeEffectFactory() {

    interface OverscrollCallback {
        fun onDirectionChanged(movingDown: Boolean)
        fun onReset()
    }

    private var movingDown: Boolean? = null

    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
        if (direction != DIRECTION_TOP && direction != DIRECTION_BOTTOM) return super.createEdgeEffect(view, direction)
        val down = direction == DIRECTION_TOP
        return object : EdgeEffect(view.context) {
            private fun pulled(deltaDistance: Float) {
                if (movingDown != down) {
                    movingDown = down
                    callback.onDirectionChanged(down)
                }
                rubberBand.pull(if (down) deltaDistance * view.height else -deltaDistance * view.height)
            }

            // From Android 12 lists pull through onPullDistance, which calls onPull only while
            // the platform draws the effect.
            override fun onPull(deltaDistance: Float, displacement: Float) {
                super.onPull(deltaDistance, displacement)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) pulled(deltaDistance)
            }

            override fun onPullDistance(deltaDistance: Float, displacement: Float): Float {
                pulled(deltaDistance)
                return super.onPullDistance(deltaDistance, displacement)
            }

            override fun onRelease() {
                super.onRelease()
                if (movingDown == null) return
                movingDown = null
                callback.onReset()
            }
        }
    }
}
