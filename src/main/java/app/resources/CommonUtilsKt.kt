/*
 * Small extension helpers: intent builders that add task flags or settings-fragment extras, a
 * StrictMode VM policy whose optional checks follow AppFlags switches, address and calendar
 * conversions, billing debug strings, and shortcuts that hand throwables to Logger. The Intent
 * helpers return the same intent, so calls can be chained.
 */
package app.resources

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.StrictMode
import dralalio.launcher.util.AppFlags
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.util.Calendar

val Address.firstAddressLine get() = getAddressLine(0)

/**
 * NEW_TASK and CLEAR_TASK are always added, and TASK_ON_HOME only when newTask is true, which is
 * the default. Passing false keeps the clearing of the task but does not place it over the home
 * task.
 */
fun <T : Intent> T.withNewTaskFlags(newTask: Boolean = true) = apply {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (newTask) {
        addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
    }
}

fun StrictMode.VmPolicy.Builder.applyVmPolicy() = apply {
    detectLeakedSqlLiteObjects()
    detectActivityLeaks()
    detectLeakedClosableObjects()
    detectLeakedRegistrationObjects()
    detectFileUriExposure()
    // The five checks above are always on, while the last three are enabled only when their
    // AppFlags switch is set.
    if (AppFlags.cleartextNetwork) detectCleartextNetwork()
    if (AppFlags.contentUriCheck) {
        detectContentUriWithoutPermission()
    }
    if (AppFlags.credentialProtectedLocked) {
        detectCredentialProtectedWhileLocked()
    }
}

val AppWidgetProviderInfo.isReconfigurable: Boolean
    get() {
        // This is true only when the app-level flag is on and the reconfigurable bit is set in
        // widgetFeatures. The infix `and` binds tighter than `==`, so the mask is applied before
        // the comparison.
        return AppFlags.reconfigurableWidgets &&
                (widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE == AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE)
    }

/**
 * Only the time fields are reset, to midnight in the calendar's own time zone, and the date is
 * kept.
 */
inline fun Calendar.clearTime() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

inline fun Throwable.logError(context: Context, message: String? = null) = Logger.log(context, this, message)

fun <T : Intent> T.withSettingsFragment(fragmentName: String): T {
    val args = Bundle()
    // The fragment name is stored both as a direct extra and inside the bundle sent as the
    // show_fragment_args extra, under the same key each time.
    args.putString(":settings:fragment_args_key", fragmentName)
    putExtra(":settings:fragment_args_key", fragmentName)
    putExtra(":settings:show_fragment_args", args)
    return this
}

inline fun Throwable.reportError(message: String? = null) = Logger.report(this, message)

fun BillingResult.toDebugMessage(): String {
    return "Billing code ${responseCode}: $debugMessage"
}

fun Purchase.toDebugMessage(): String {
    return "Purchase(" +
            "purchaseToken='${purchaseToken.truncate(10)}', " +
            "sku='$sku', " +
            "purchaseTime=$purchaseTime, " +
            "orderId='$orderId', " +
            "isAcknowledged='$isAcknowledged', " +
            "isAutoRenewing='$isAutoRenewing', " +
            "purchaseState='$purchaseState'"
}

/**
 * Entries that are not ComponentItem, or that have no component name, are dropped. An empty list
 * gives an empty ArrayList.
 */
fun List<BaseWidgetItem>.extractComponentNames() = mapNotNullTo(arrayListOf()) {
    (it as? ComponentItem)?.componentInfo?.componentName?.flattenToShortString()
}

val Address.locationName: String
    get() = locality
            ?: subLocality
            ?: featureName
            ?: thoroughfare
            ?: subAdminArea
            ?: adminArea
            ?: firstAddressLine

val Calendar.julianDay: Int
    get() {
        val year = get(Calendar.YEAR)
        // Calendar months are zero-based, so the +1 gives 1 to 12.
        val month = get(Calendar.MONTH) + 1
        val day = get(Calendar.DAY_OF_MONTH)
        // Integer division truncates toward zero, so this is -1 for January and February and 0 for
        // other months. Those two months are therefore counted at the end of the previous year.
        val yearShift = (month - 14) / 12
        val sum = 1461 * (year + 4800 + yearShift) / 4 + 367 * (month - 2 - 12 * yearShift) / 12
        // Worked example for 2000-01-01: yearShift is -1 and sum is 2483334 + 336 = 2483670. The
        // century term is 3*68/4 = 51, so the result is 2483670 - 51 + 1 - 32075 = 2451545.
        return sum - (3 * ((year + 4900 + yearShift) / 100)) / 4 + day - 32075
    }
