package app.resources

import android.content.res.Configuration
import android.content.res.Resources

/** What kind of device the launcher runs on, from the system's configuration. */
object DeviceInfo {
    /** A phone: its smallest screen side is under 600dp. */
    fun isPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600

    object Layout {
        /** A large screen (Configuration.SCREENLAYOUT_SIZE_LARGE or bigger). */
        fun isLargeLayout(): Boolean =
            Resources.getSystem().configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)
    }
}
