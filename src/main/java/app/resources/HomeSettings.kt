package app.resources

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences

/** The settings the home and its analytics read. */
class AnalyticsTracker(val preferences: SharedPreferences) {
    val homeSettings = HomeSettings()

    inner class HomeSettings {
        /** The widget shown on the home screen, if any. */
        var homeItem: BaseWidgetItem? = null

        /** Widget screens are titled with the alternate string. */
        val useAlternateWidgetRes: Boolean
            get() = preferences.getBoolean("dralalio.launcher.key.ALTERNATE_WIDGET_TITLE", false)
    }
}

object SettingsStore {
    /** Hears the results of activities and permission requests started for it. */
    interface ActivityResultListener {
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
        fun onRequestResult(activity: Activity, requestCode: Int, permission: String, allowed: Boolean): Boolean
    }
}
