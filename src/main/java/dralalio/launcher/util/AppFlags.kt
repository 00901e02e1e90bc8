package dralalio.launcher.util

import android.os.Build

/**
 * Platform features the launcher relies on, each decided once from the running SDK level.
 */
object AppFlags {
    private val sdk = Build.VERSION.SDK_INT

    /** Light status bar icons (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR). */
    val enabled = sdk >= Build.VERSION_CODES.M
    /** Light navigation bar icons and ValueAnimator.areAnimatorsEnabled(). */
    val extendedFlags = sdk >= Build.VERSION_CODES.O
    /** View.setBackgroundTintList. */
    val tintListSupported = sdk >= Build.VERSION_CODES.LOLLIPOP
    /** Sticky immersive mode, so transparent system bars can be drawn over. */
    val immersiveEnabled = sdk >= Build.VERSION_CODES.KITKAT
    /** Notification listener callbacks may do their work directly instead of posting it to the main looper. */
    val directDispatch = sdk >= Build.VERSION_CODES.O
    /** Notification channels. */
    val channelFlag = sdk >= Build.VERSION_CODES.O
    /** Ranking.getChannel().getParentChannelId(). */
    val parentChannelFlag = sdk >= Build.VERSION_CODES.R
    /** Ranking.isSuspended() and getUserSentiment(). */
    val suspendedFlag = sdk >= Build.VERSION_CODES.P
    /** NotificationChannel.hasUserSetImportance(), smart replies and actions. */
    val userSetImportanceFlag = sdk >= Build.VERSION_CODES.Q
    /** MessagingStyle messages carry a Person. */
    val usePersons = sdk >= Build.VERSION_CODES.P
    /** AppWidgetHost listening follows the activity's resumed state. */
    val isEnabled = sdk >= Build.VERSION_CODES.O
    /** Widget previews are saved from screenshots of their views. */
    val isSafe = sdk >= Build.VERSION_CODES.O
    /** StrictMode's detectCleartextNetwork. */
    val cleartextNetwork = sdk >= Build.VERSION_CODES.M
    /** StrictMode's detectContentUriWithoutPermission. */
    val contentUriCheck = sdk >= Build.VERSION_CODES.O
    /** StrictMode's detectCredentialProtectedWhileLocked. */
    val credentialProtectedLocked = sdk >= Build.VERSION_CODES.Q
    /** AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE. */
    val reconfigurableWidgets = sdk >= Build.VERSION_CODES.P
    /** WindowInsets.getSystemGestureInsets(). */
    val gestureInsetsEnabled = sdk >= Build.VERSION_CODES.Q
    /** WindowInsets compares by value. */
    val useInsetsEquality = sdk >= Build.VERSION_CODES.Q
    /** The theming manager that also follows the wallpaper's colours. */
    val useExtendedThemingManager = sdk >= Build.VERSION_CODES.O_MR1
    /** A system-wide dark theme. */
    val supportsSystemDarkTheme = sdk >= Build.VERSION_CODES.Q
    /** AppCompat's MODE_NIGHT_FOLLOW_SYSTEM. */
    val canFollowSystemNightMode = sdk >= Build.VERSION_CODES.P
    /** WallpaperManager.isSetWallpaperAllowed(). */
    val canQueryWallpaperAllowed = sdk >= Build.VERSION_CODES.N
    /** A settings change restarts the whole process rather than recreating the activity. */
    val fullRestart = sdk >= Build.VERSION_CODES.P
    /** The process can't restart itself. */
    val restartDisabled = false
}
