package app.resources

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

/** What kind of device the launcher runs on, from the system's configuration. */
object DeviceInfo {
    /** A phone: its smallest screen side is under 600dp. */
    fun isPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600

    /** Messages carry images (MessagingStyle's data, Android 9). */
    fun supportsImages(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    object Layout {
        /** A tablet: its smallest screen side is 600dp or more. */
        fun isTablet(): Boolean = !isPhone()

        /** A large screen (Configuration.SCREENLAYOUT_SIZE_LARGE or bigger). */
        fun isLargeLayout(): Boolean =
            Resources.getSystem().configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)
    }
}
