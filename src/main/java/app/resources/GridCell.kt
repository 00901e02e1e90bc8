/*
 * Immutable holder for one cell's column, scale, weight and animation timing.
 */
package app.resources

class GridCell(
        val column: Int,
        val scale: Float,
        val weight: Float,
        val animated: Boolean,
        val startTime: Long,
        val duration: Long
)
