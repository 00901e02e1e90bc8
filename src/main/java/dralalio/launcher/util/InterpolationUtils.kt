/*
 * Maps a value back to its fraction within a Long or Float range, rejecting empty ranges, and
 * clamps floats into bounds.
 */
package dralalio.launcher.util

import kotlin.math.max
import kotlin.math.min

object InterpolationUtils {
    fun inverseLerp(start: Long, end: Long, value: Long): Float {
        val size = (end - start)
        if (0L == size) {
            throw IllegalArgumentException("Can't reverse interpolate with domain size of 0")
        }

        // Example: start 100, end 300, value 150 gives 50 / 200 = 0.25; values outside the range
        // give results below 0 or above 1.
        return ((value - start).toFloat()) / (size)
    }

    fun inverseLerp(start: Float, end: Float, value: Float): Float {
        val size = end - start
        if (0f == size) {
            throw IllegalArgumentException("Can't reverse interpolate with domain size of 0")
        }

        return (value - start) / size
    }

    fun clamp(low: Float, value: Float, high: Float): Float {
        return max(low, min(value, high))
    }
}
