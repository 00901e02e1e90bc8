/*
 * Declares twelve constants, NONE first; ordinals follow this order.
 */
package app.resources

enum class HsiType { NONE,
    PADDING_TOP,
    CLOCK,
    WIDGET,
    CLOCK_SECONDARY,
    MUSIC_PLAYER,
    INFO,
    CONTEXTUAL,
    MUSIC,
    PINNED,
    MOST_USED_INFO,
    MOST_USED
}
