package app.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.ui.LauncherActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.lang.ref.WeakReference
import kotlin.coroutines.resume

object WeatherService {
    /** The languages the weather server describes the weather in. */
    // A language with its country comes before the bare language, so the closer match wins.
    fun getSupportedLanguages() = listOf("en", "de", "fr", "es", "it", "nl", "pl", "pt_br", "pt", "ru", "sv", "tr", "uk", "ja", "zh_cn", "zh_tw")
}

/** One forecast row: its time, its temperature text and its icon. */
data class ForecastEntry(val time: Long, val temperature: String, val iconRes: Int)

enum class PrecipitationType { NONE, RAIN, RAIN_AND_SNOW, SNOW, RAIN_AND_THUNDER }

object DarkThemeHelper {
    fun isDarkTheme(context: Context) =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

/** Hears the results of activities started for it. */
interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/** Hands activity results to who waits for them, and the launcher's activity to who needs one. */
class ActivityBridge(private val core: LauncherCore) {
    private val listeners = ArrayList<ActivityResultListener>()

    fun addResultListener(listener: ActivityResultListener) {
        listeners += listener
    }

    fun removeResultListener(listener: ActivityResultListener) {
        listeners -= listener
    }

    fun dispatch(requestCode: Int, resultCode: Int, data: Intent?) =
        ArrayList(listeners).forEach { it.onActivityResult(requestCode, resultCode, data) }

    fun withActivity(block: (WeakReference<LauncherActivity>) -> Unit) = core.activityHolder.runOnActivity(block)
}

/** Whether the device's location is on. */
class LocationServicesState(private val context: Context) {
    fun isEnabled() = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
}

enum class PermissionResult { GRANTED, DENIED, DENIED_FOREVER }

/** Asks for permissions through the launcher's activity and waits for the answer. */
class PermissionManager(private val core: LauncherCore) {
    private var waiting: Pair<String, CancellableContinuation<PermissionResult>>? = null

    suspend fun requestPermission(permission: String): PermissionResult {
        if (core.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return PermissionResult.GRANTED
        val activity = core.activityHolder.activity ?: return PermissionResult.DENIED
        return suspendCancellableCoroutine { cont ->
            waiting = permission to cont
            activity.requestPermissions(arrayOf(permission), REQUEST)
        }
    }

    /** The activity's onRequestPermissionsResult. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, results: IntArray) {
        val (permission, cont) = waiting ?: return
        if (requestCode != REQUEST) return
        waiting = null
        val granted = permissions.indexOf(permission).let { it >= 0 && results[it] == PackageManager.PERMISSION_GRANTED }
        cont.resume(when {
            granted -> PermissionResult.GRANTED
            activity.shouldShowRequestPermissionRationale(permission) -> PermissionResult.DENIED
            else -> PermissionResult.DENIED_FOREVER
        })
    }

    /** Says [permission] was turned down for good ([messageRes]) and offers the app's settings. */
    fun showPermissionDeniedDialog(core: LauncherCore, permission: String, messageRes: Int) {
        core.dialogManager.showDialog {
            setTitleRes(R.string.permission_denied)
            setMessageRes(messageRes)
            setButtonsRes(R.string.open_settings) { dialog, _ ->
                dialog.context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", dialog.context.packageName, null)).withNewTaskFlags(false))
            }
            setCloseButton()
        }
    }

    companion object {
        const val REQUEST = 5402
    }
}
