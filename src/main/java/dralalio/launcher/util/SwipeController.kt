/*
 * Turns vertical drags on a view into status bar peeking and vertical flings into notification
 * expansion or screen transitions. OverscrollHelper reports the drag direction through
 * onDirectionChanged, which starts velocity tracking and fixes the gesture as TOP (downward) or
 * BOTTOM (upward). onTouch then handles peeking for TOP drags and feeds the tracker on each move.
 * On up or cancel it releases the overscroll, judges the fling against the recorded position and
 * returns all gesture state to MIDDLE.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import app.resources.LauncherAction
import app.resources.LauncherScreen
import app.resources.ScreenState
import app.resources.SystemUiController
import dralalio.launcher.R
import dralalio.launcher.ui.OverscrollHelper
import dralalio.launcher.ui.RubberBandLayout
import kotlin.math.abs

class SwipeController(
    private val context: Context,
    private val systemUiController: SystemUiController,
    private val rubberBand: RubberBandLayout,
    private val launcherState: LauncherScreen,
    private val preferences: SharedPreferences
) : View.OnTouchListener, OverscrollHelper.OverscrollCallback {
    private var peeking = false
    private var consumed = false
    private var moving = false
    private var minFlingVelocity = 0f
    private var peekThreshold = 0f
    private var position = SwipePosition.MIDDLE
    private var anchorY = 0f
    private var velocityTracker: VelocityTracker? = null
    private var pendingAnchor = false

    private fun isHomeSearchEnabled() = preferences.getBoolean(
            "dralalio.launcher.key.HOME_SEARCH",
            false
        )

    override fun onDirectionChanged(movingDown: Boolean) {
        // Acts once per gesture: moving is set only by an ACTION_MOVE, and the tracker stays
        // non-null until up or cancel, so later direction changes in the same drag are ignored.
        if (null == velocityTracker && moving) {
            velocityTracker = VelocityTracker.obtain()
            pendingAnchor = true

            if (movingDown) {
                peeking = false
            }

            position = if (movingDown) {
                SwipePosition.TOP
            } else {
                SwipePosition.BOTTOM
            }
        }
    }

    enum class SwipePosition {
        TOP, MIDDLE, BOTTOM
    }

    init {
        val vc = ViewConfiguration.get(context)
        // A fling must exceed 30 times the platform minimum fling velocity, in pixels per second.
        minFlingVelocity = 30 * vc.scaledMinimumFlingVelocity.toFloat()
        peekThreshold = context.resources.getDimension(R.dimen.status_bar_min_height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (consumed) {
                    return true
                }

                moving = true

                // Peeking uses hysteresis around anchorY. Example with peekThreshold 24: the first
                // move at y 100 sets the anchor to 124. A move to y 130 peeks and sets the anchor
                // to 106. Moving back to y 100 hides the bar and resets the anchor to 124.
                if (position == SwipePosition.TOP) {
                    if (pendingAnchor) {
                        anchorY = event.y + peekThreshold
                        pendingAnchor = false
                    } else if (peeking) {
                        if (event.y < anchorY) {
                            systemUiController.getSystemBars()
                                .state = LauncherAction.HIDE_STATUS_BAR
                            anchorY = event.y + peekThreshold
                            peeking = false
                        }
                    } else if (event.y > anchorY) {
                        // On the search screen the bar is not peeked, but the anchor and peeking
                        // flag still flip.
                        if (launcherState.currentScreen != ScreenState.SEARCH) {
                            systemUiController.getSystemBars()
                                .state = LauncherAction.PEEK_STATUS_BAR
                        }

                        anchorY = event.y - peekThreshold
                        peeking = true
                    }
                }

                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Releases any overscroll stretch on every up or cancel, whether or not it flings.
                rubberBand.animateOverscroll(0f)
                moving = false
                pendingAnchor = false

                velocityTracker?.let {
                    it.computeCurrentVelocity(1000)

                    val velocity = it.getYVelocity(event.getPointerId(event.actionIndex))
                    // Positive velocity is downward. Only the direction fixed by
                    // onDirectionChanged counts, so an upward fling in a gesture that started
                    // downward does nothing.
                    if (abs(velocity) > minFlingVelocity) {
                        if (velocity > 0 && position == SwipePosition.TOP) {
                            if (launcherState.currentScreen == ScreenState.SEARCH &&
                                isHomeSearchEnabled()
                            ) {
                                launcherState.transitionToFab()
                            } else {
                                PendingState.expandNotifications(context)
                            }
                        } else if (velocity < 0 && position == SwipePosition.BOTTOM) {
                            if (launcherState.currentScreen == ScreenState.HOME &&
                                isHomeSearchEnabled()
                            ) {
                                launcherState.transitionToHome()
                            }
                        }
                    }

                    // Nulling the tracker lets the next gesture's onDirectionChanged obtain a
                    // fresh one.
                    it.clear()
                    it.recycle()
                    velocityTracker = null
                }

                position = SwipePosition.MIDDLE
            }
        }

        return consumed
    }

    override fun onReset() {
    }

    companion object
}
