/*
 * Builds the weather settings dialogs. Each subclass fills an ActionDialog builder when the dialog
 * is shown, and its buttons call into WeatherManager to store units or a place, to switch
 * following the device's location, or to open the system location settings. A typed place name
 * goes from the prompt dialog to the confirmation dialog once a search finds it.
 */
package app.resources

import android.content.Context
import android.content.Intent
import android.location.Address
import android.preference.PreferenceManager
import android.provider.Settings
import android.widget.EditText
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.DialogBase
import dralalio.launcher.dialog.DialogParent
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.findActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/** An action dialog built when it is shown, in the context of the window that shows it. */
abstract class WeatherDialog : DialogBase() {
    abstract fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent)

    /**
     * The subclass's build runs inside the ActionDialog's builder block with the showing parent's
     * context, so resources and views resolve in that window.
     */
    override fun createViewHolder(parent: DialogParent) =
        ActionDialog(parent.context, true) { build(parent.context, parent) }.createViewHolder(parent)

    /**
     * The reference holds null when the context's activity is not a BaseActivity; being weak, it
     * lets the activity be collected while a dialog or search still holds it.
     */
    protected fun DialogParent.launcherActivity() = WeakReference<BaseActivity>(context.findActivity() as? BaseActivity)
}

/** Metric or imperial units, the current choice named. */
class UnitsDialogAction(private val weather: WeatherManager, private val metric: Boolean) : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        setTitleRes(R.string.weather_units)
        // The message names the units chosen now; the buttons below set them either way.
        setMessage(context.getText(if (metric) R.string.weather_units_metric else R.string.weather_units_imperial))
        // Writes the choice to the default shared preferences; the positive button saves metric,
        // the negative one imperial.
        val save = { useMetric: Boolean ->
            PreferenceManager.getDefaultSharedPreferences(context).edit { putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", useMetric) }
        }
        setButtonsRes(R.string.weather_units_metric) { _, _ -> save(true) }
        setNegativeButtonRes(R.string.weather_units_imperial) { _, _ -> save(false) }
    }
}

/** Asks for a place by name or coordinates ("48.1 11.5"), or to use the device's location. */
class LocationPromptDialog(private val weather: WeatherManager) : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        var input: EditText? = null
        setTitleRes(R.string.weather_location)
        // The input field is only known once the custom view is inflated, so it is captured here
        // for the button to read.
        setCustomView(R.layout.dialog_location) { _, view -> input = view.findViewById(R.id.location_input) }
        setButtonsRes(R.string.weather_location_search) { dialog, _ ->
            val text = input?.text?.toString().orEmpty().trim()
            // Taken before the search starts, so the coroutine keeps only a weak reference to the
            // activity.
            val activity = dialog.launcherActivity()
            // Coordinates typed as text skip the search and are stored at once, with following the
            // device's location turned off.
            val coordinates = weather.parseCoordinates(text)
            if (coordinates != null) {
                // Stored without a name: the display shows the formatted coordinates.
                weather.storeLocation(coordinates.latitude.toDouble(), coordinates.longitude.toDouble(), null)
                weather.setLocationDynamic(false)
            } else {
                // The address search runs on the IO dispatcher, and the confirmation is shown back
                // on the main thread; only the first match is offered.
                MainScope().launch {
                    val address = withContext(Dispatchers.IO) { weather.searchAddresses(text) }?.firstOrNull()
                    if (address != null) {
                        weather.showLocationConfirmation(activity, address,
                            Coordinates(address.latitude.toFloat(), address.longitude.toFloat()))
                    }
                }
            }
        }
        setNegativeButtonRes(R.string.weather_location_current) { dialog, _ ->
            weather.checkLocationPermission(dialog.launcherActivity(),
                context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED)
        }
    }
}

/** Confirms the place found for the name typed. */
class LocationConfirmationDialog(
    private val weather: WeatherManager,
    private val address: Address,
    private val coordinates: Coordinates,
    @Suppress("UNUSED_PARAMETER") activity: WeakReference<BaseActivity>
) : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        setTitleRes(R.string.weather_location_confirm)
        // Shows the place's name with the coordinates found for it.
        setMessage("${address.locationName} (${coordinates.latitude}, ${coordinates.longitude})")
        setButtonsRes(R.string.weather_location_use) { _, _ ->
            weather.storeAddress(address)
            weather.setLocationDynamic(false)
        }
        setCancelButton(true)
    }
}

/** Location is off on the device: its settings are offered. */
object LocationPermissionDeniedDialog : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        setTitleRes(R.string.weather_location_off)
        setMessageRes(R.string.weather_location_off_message)
        setButtonsRes(R.string.open_settings) { dialog, _ ->
            dialog.context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).withNewTaskFlags(false))
        }
        setCloseButton()
    }
}

/** Why the weather wants the location; continuing locates the device. */
class LocationRationaleDialog(
    private val weather: WeatherManager,
    private val activity: WeakReference<BaseActivity>,
    private val hasPermission: Boolean
) : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        setTitleRes(R.string.weather_location)
        // A different explanation is shown depending on whether the permission was already
        // granted.
        setMessageRes(if (hasPermission) R.string.weather_location_rationale else R.string.weather_location_rationale_new)
        setButtonsRes(R.string.weather_location_continue) { _, _ -> weather.requestLocationWithServices(activity) }
        setCancelButton(true)
    }
}

/** Opens the device's location settings. */
class LocationSettingsDialog(
    @Suppress("UNUSED_PARAMETER") weather: WeatherManager,
    private val activity: WeakReference<BaseActivity>
) : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        setTitleRes(R.string.weather_location_off)
        setMessageRes(R.string.weather_location_off_message)
        setButtonsRes(R.string.open_settings) { _, _ ->
            activity.get()?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        setCancelButton(true)
    }
}

/** Offers to follow the device's location. */
class EnableLocationDialog(
    private val weather: WeatherManager,
    @Suppress("UNUSED_PARAMETER") activity: WeakReference<BaseActivity>
) : WeatherDialog() {
    override fun ActionDialog.ActionDialogBuilder.build(context: Context, parent: DialogParent) {
        setTitleRes(R.string.weather_location_follow)
        setButtonsRes(R.string.enable) { _, _ ->
            weather.setLocationDynamic(true)
            weather.requestLocationPermission()
        }
        setCancelButton(true)
    }
}
