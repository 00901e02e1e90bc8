package app.resources

/**
 * A span of [spanX] by [spanY] cells; a range store reads the same pair as a start and a length
 * ([start], [end]).
 */
data class SpanSpec(val spanX: Int, val spanY: Int) {
    val start: Int get() = spanX
    val end: Int get() = spanY
}
