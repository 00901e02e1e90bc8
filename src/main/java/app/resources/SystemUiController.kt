package app.resources

/** What drives the system bars from the home screen. */
interface SystemUiController {
    fun getSystemBars(): SystemBars
}

/** The status bar as home gestures leave it: peeked or hidden. Setting the state applies it. */
class SystemBars(private val apply: (LauncherAction) -> Unit) {
    var state: LauncherAction = LauncherAction.HIDE_STATUS_BAR
        set(value) {
            field = value
            apply(value)
        }
}

typealias LauncherScreen = AdapterHelper
