package app.resources

import android.content.res.Resources

/** What kind of device the launcher runs on, from the system's configuration. */
object DeviceInfo {
    /** A phone: its smallest screen side is under 600dp. */
    fun isPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600
}
