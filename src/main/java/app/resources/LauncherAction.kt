/*
 * Lists ten launcher actions for scrolling, opening settings, touch interception and status bar
 * display.
 */
package app.resources

enum class LauncherAction {
    SCROLL_TO_TOP,
    LAUNCH_SETTINGS,
    SMOOTH_SCROLL_TO_TOP,
    SCROLL_CANCEL,
    SCROLL_RECYCLER_VIEW_CANCEL,
    SCROLL_TO_ITEM_INFO,
    BLOCK_TOUCH_INTERCEPTION,
    ALLOW_TOUCH_INTERCEPTION,
    PEEK_STATUS_BAR,
    HIDE_STATUS_BAR
}
