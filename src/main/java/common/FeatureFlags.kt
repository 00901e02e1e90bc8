package common

import android.os.Build
import app.resources.Logger

object FeatureFlags {
    /** The listener hears why a notification was removed (Android 8's three-argument onNotificationRemoved). */
    fun isRemovalTrackingEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

fun Throwable.logError() = Logger.report(this, null)
