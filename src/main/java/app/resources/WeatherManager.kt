package app.resources

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.WeatherCondition
import dralalio.launcher.backend.model.common.celsiusToFahrenheit
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.BuilderDialog
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.Animations
import dralalio.launcher.util.LocationHelper
import dralalio.launcher.util.SdkVersion
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ThreadUtils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Keeps the weather settings in core.preferences: language, units, enabled flag and a saved
 * location. It also drives the location flow through dialogs, permission checks, settings
 * resolution and geocoding, and it maps weather condition codes to icons and text.
 */
class WeatherManager(private val core: LauncherCore) {
    private val context get() = core.context

    private val preferences get() = core.preferences

    /**
     * The first read with no stored language resolves one from the device locales and saves it
     * through setLanguage, so later reads return the saved value until clearSavedLanguage removes
     * it.
     */
    val language: String get() = getSavedLanguage() ?: resolveLanguage().also(::setLanguage)

    /**
     * When the preference is unset, the default comes from defaultsToMetric on each read and is
     * never written back.
     */
    val usesMetricUnits get() = preferences.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", defaultsToMetric())

    val savedLocation: Coordinates?
        get() {
            // -1f is both the missing-key default and what clearLocation writes, so if either
            // coordinate reads as -1f the whole location is treated as absent.
            val lat = preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f)
            val lng = preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f)
            return if (lat != -1f && lng != -1f) {
                Coordinates(lat, lng)
            } else {
                null
            }
        }

    private val hasSavedLocation: Boolean
        get() = savedLocation != null

    /**
     * Both the preference and a dark theme background are needed, so with a light background
     * needsLocationSetup is also false.
     */
    val isWeatherEnabled get() = preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) &&
        core.theming.model.isDarkBackground

    val isLocationDynamic get() = preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)

    val needsLocationSetup: Boolean
        get() = isWeatherEnabled && !hasSavedLocation

    fun getSavedLanguage(): String? = preferences.getString("dralalio.launcher.key.WEATHER_LANGUAGE", null)

    fun setLanguage(language: String) = preferences.edit { putString("dralalio.launcher.key.WEATHER_LANGUAGE", language) }

    fun clearSavedLanguage() = preferences.edit { remove("dralalio.launcher.key.WEATHER_LANGUAGE") }

    fun getLocationTimestamp() = preferences.getLong("dralalio.launcher.key.WEATHER_LOCATION_TIMESTAMP", 0L)

    fun clearStaticLocation() {
        // Only a stored location that is not dynamic is cleared; a dynamic location is kept for
        // the next update.
        if (savedLocation == null || isLocationDynamic) {
            return
        }

        clearLocation()
    }

    fun setLocationDynamic(isDynamic: Boolean) = preferences.edit {
        putBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", isDynamic)
    }

    /**
     * Goes through saveLocationPrefs, so clearing also updates the location timestamp to the
     * current time.
     */
    fun clearLocation() = saveLocationPrefs(-1f, -1f, null)

    /**
     * Accepts exactly two numbers separated by one space, with latitude first. For example "48.85
     * 2.35" gives Coordinates(48.85f, 2.35f), while "48.85,2.35" has no space and returns null.
     * Because of the letter check, "1e5 2" returns null even though toFloat could parse it.
     */
    internal fun parseCoordinates(input: String): Coordinates? {
        when {
            // Input containing letters is not a coordinate pair.
            input.any(Char::isLetter) -> return null
            // Latitude and longitude are separated by a space.
            !input.contains(" ") -> return null
        }

        // With a double space, "1  2" splits into "1", "" and "2". The empty piece makes toFloat
        // throw, so null is returned.
        val numbers = try {
            input.split(" ").map(String::toFloat)
        } catch (e: NumberFormatException) {
            null
        } ?: return null

        if (numbers.size != 2) {
            return null
        }
        // The bounds are inclusive: 90 and -180 are accepted, and 90.01 is rejected.
        if (numbers[0].absoluteValue > 90.0) {
            return null
        }
        if (numbers[1].absoluteValue > 180.0) {
            return null
        }
        return Coordinates(numbers[0], numbers[1])
    }

    /**
     * Uses the JVM default locale's country, not the configured locale list, so only these three
     * countries default to non-metric units.
     */
    private fun defaultsToMetric() = Locale.getDefault().country !in arrayOf("US", "LR", "MM")

    // Picks the first configured locale that the weather service supports, otherwise English.
    private fun resolveLanguage(): String {
        val configuration = context.resources.configuration
        // From API 24 every configured locale is tried in priority order; older versions only see
        // the primary locale.
        val locales = if (SdkVersion.ATLEAST_N) {
            (0 until configuration.locales.size()).map { configuration.locales[it] }
        } else {
            listOf(configuration.locale)
        }
        for (locale in locales) {
            val match = WeatherService.getSupportedLanguages().firstOrNull {
                // A locale such as pt-BR matches either the bare code "pt" or "pt_br" (country
                // lowercased), whichever comes first in the supported list.
                it == locale.language || it == locale.language + "_" + locale.country.lowercase(Locale.ROOT)
            }
            if (match != null) {
                return match
            }
        }
        return "en"
    }

    fun showUnitsDialog() {
        val metric = usesMetricUnits
        // The units value is read when the dialog opens, not when the action runs.
        core.dialogManager.show(BuilderDialog(core) { UnitsDialogAction(this@WeatherManager, metric) })
    }

    /**
     * All four keys are written in one edit, and every write records the current time as the
     * location timestamp.
     */
    private fun saveLocationPrefs(lat: Float, lng: Float, name: String?) = preferences.edit {
        putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", name)
        putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", lat)
        putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", lng)
        putLong("dralalio.launcher.key.WEATHER_LOCATION_TIMESTAMP", System.currentTimeMillis())
    }

    /**
     * Checks location settings first, then tries a fresh fix followed by the last known one. If
     * the settings failure can be resolved and showResolution is true, it asks the user once and
     * retries. It returns null as soon as the activity has been collected.
     */
    private suspend fun requestCurrentLocation(
        activity: WeakReference<BaseActivity>,
        showResolution: Boolean = true,
    ): Location? {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity.get() ?: return null)
            ?: return null
        val settingsRequest = LocationSettingsRequest.Builder()
        settingsRequest.addLocationRequest(LocationHelper.createLocationRequest())

        // A collected activity resumes with a NullPointerException rather than null, so the flow
        // skips the location lookup and returns null at the resolvability check.
        val settingsException = suspendCoroutine<Exception?> { cont ->
            val currentActivity = activity.get()
            if (currentActivity == null) {
                cont.resume(NullPointerException())
            } else {
                LocationServices.getSettingsClient(currentActivity)
                    .checkLocationSettings(settingsRequest.build())
                    .addOnSuccessListener { cont.resume(null) }
                    .addOnFailureListener(currentActivity) { cont.resume(it) }
            }
        }

        // The location is only queried when the settings check passed. A fresh update is
        // preferred, and the last known location is the fallback.
        if (settingsException == null) {
            val location = LocationHelper.requestLocationUpdate(fusedLocationClient, LocationHelper.createLocationRequest())
            if (location != null) {
                return location
            }
            val lastLocation = LocationHelper.getLastLocation(fusedLocationClient)
            if (lastLocation != null) {
                return lastLocation
            }
        }

        // This also covers the case where the settings passed but both lookups gave null:
        // settingsException is null, which is not resolvable, so the result is null.
        if (settingsException !is ResolvableApiException || !showResolution) {
            return null
        }

        // The result listener matches the request code and removes itself before resuming, so it
        // resumes at most once. Cancelling the coroutine also unregisters it from the activity
        // bridge.
        val resolved = suspendCancellableCoroutine<Boolean> { cont ->
            val currentActivity = activity.get()
            if (currentActivity == null) {
                cont.resume(false)
            } else {
                val activityBridge = core.getActivityBridge()
                val listener = object : ActivityResultListener {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        if (requestCode == 5403) {
                            activityBridge.removeResultListener(this)
                            cont.resume(resultCode == Activity.RESULT_OK)
                        }
                    }
                }
                activityBridge.addResultListener(listener)
                cont.invokeOnCancellation { activityBridge.removeResultListener(listener) }
                // Request code for the location settings resolution.
                settingsException.startResolutionForResult(currentActivity, 5403)
            }
        }
        if (!resolved) {
            return null
        }
        // The retry passes showResolution = false, so a second settings failure returns null
        // instead of prompting again.
        return requestCurrentLocation(activity, false)
    }

    /**
     * The sample temperatures are in Celsius and are converted when imperial units are set. For
     * example, 28f shows "28°" in metric. The 803 entry with icon "04dn" ends in 'n', so iconRes
     * picks the cloudy-night drawable.
     */
    val previewForecasts: List<ForecastEntry>
        get() {
            val units = usesMetricUnits
            return listOf(
                28f to WeatherCondition(800, "clear sky", "01d"),
                12f to WeatherCondition(501, "moderate rain", "10d"),
                12f to WeatherCondition(771, "squalls", "50d"),
                22f to WeatherCondition(800, "clear sky", "01n"),
                26f to WeatherCondition(802, "few clouds", "03d"),
                -2f to WeatherCondition(601, "snow", "13d"),
                17f to WeatherCondition(301, "drizzle", "09d"),
                10f to WeatherCondition(801, "few clouds", "02n"),
                32f to WeatherCondition(211, "thunderstorm", "11n"),
                18f to WeatherCondition(803, "overcast clouds", "04dn"),
                0f to WeatherCondition(611, "sleet", "13d"),
                3f to WeatherCondition(741, "fog", "50d"),
                16f to WeatherCondition(522, "heavy intensity shower rain", "09d"),
            ).map { (temperature, condition) ->
                ForecastEntry(0, temperature.let {
                    if (units) it else it.celsiusToFahrenheit()
                }.formatTemperature(), condition.iconRes)
            }
        }

    /**
     * Launches a fixed component as a new task, using the view's bounds and launch animation when
     * a view is given. It returns false after showing a no-activity or generic error.
     */
    fun openWeatherApp(view: View?): Boolean {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName("uk.co.openweather", "uk.co.openweather.MainActivity"))
        intent.withNewTaskFlags()
        intent.setSourceBounds(view?.screenBounds)
        val bundle = view?.let { Animations.makeLaunchOptions(it) } ?: Animations.makeDefaultOptions(context)
        return try {
            context.startActivity(intent, bundle)
            true
        } catch (e: ActivityNotFoundException) {
            ErrorHandler.showNoActivityFound(context)
            false
        } catch (e: Exception) {
            ErrorHandler.showError(context, e)
            false
        }
    }

    fun showLocationPrompt() {
        core.dialogManager.show(LocationPromptDialog(this@WeatherManager))
    }

    internal fun showLocationConfirmation(activity: WeakReference<BaseActivity>, address: Address, coordinates: Coordinates) {
        core.dialogManager.show(
            LocationConfirmationDialog(this@WeatherManager, address, coordinates, activity)
        )
    }

    suspend fun updateLocation(location: Location) {
        applyLocation(location.latitude, location.longitude)
    }

    private suspend fun applyLocation(lat: Double, lng: Double) {
        // The geocoding runs on Dispatchers.IO because reverseGeocode asserts a background thread.
        // A failed lookup stores a null name, so the display falls back to formatted coordinates.
        val name = withContext(Dispatchers.IO) {
            reverseGeocode(lat, lng)?.locationName
        }
        storeLocation(lat, lng, name)
    }

    /**
     * Uses the degree sign as the decimal separator, so the two digits after it are hundredths of
     * a degree. For example, (48.8566, -2.35) gives "48°86'N 02°35'W", with two integer digits
     * kept by the "00" pattern.
     */
    private fun formatCoordinates(coords: Coordinates): String {
        val (lat, lng) = coords
        val latDir = if (lat >= 0) "N" else "S"
        val lngDir = if (lng >= 0) "E" else "W"
        val formatter = DecimalFormat("00.00")
        val symbols = formatter.decimalFormatSymbols
        symbols.decimalSeparator = '°'
        formatter.decimalFormatSymbols = symbols
        val latStr = formatter.format(Math.abs(lat))
        val lngStr = formatter.format(Math.abs(lng))
        return "$latStr'$latDir $lngStr'$lngDir"
    }

    internal fun requestLocationWithServices(activity: WeakReference<BaseActivity>) {
        // When location services are off, only the denied dialog is shown and no lookup starts.
        if (!core.getLocationServices().isEnabled()) {
            core.dialogManager.show(LocationPermissionDeniedDialog)
            return
        }

        // This is true when the activity is gone (null) or finishing, and both cases stop here.
        if (activity.get()?.isFinishing != false) {
            return
        }

        activity.get()?.launch {
            // Runs in the activity's coroutine scope. A null location ends the coroutine without
            // touching the stored location.
            updateLocation(requestCurrentLocation(activity) ?: return@launch)
        }
    }

    private fun reverseGeocode(lat: Double, lng: Double): Address? {
        // Geocoder lookups block, so this must not run on the main thread. A missing geocoder
        // backend or any exception gives null, and only the first match is used.
        ThreadUtils.assertBackgroundThread()
        if (!Geocoder.isPresent()) {
            return null
        }

        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            geocoder.getFromLocation(lat, lng, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    private fun showLocationRationale(activity: WeakReference<BaseActivity>, hasPermission: Boolean) {
        core.dialogManager.show(
            LocationRationaleDialog(this@WeatherManager, activity, hasPermission)
        )
    }

    internal fun checkLocationPermission(activity: WeakReference<BaseActivity>, hasPermission: Boolean) {
        activity.get()?.launch {
            // Only GRANTED and DENIED_FOREVER lead to a dialog; any other result is ignored
            // without feedback.
            when (core.getPermissionManager().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionResult.GRANTED -> showLocationRationale(activity, hasPermission)
                PermissionResult.DENIED_FOREVER -> core.getPermissionManager().showPermissionDeniedDialog(
                    core, Manifest.permission.ACCESS_FINE_LOCATION, 2131820747,
                )
                else -> { }
            }
        }
    }

    internal fun requestLocationPermission() {
        // Hands the current activity from the bridge straight to requestLocationWithServices.
        core.getActivityBridge().withActivity { requestLocationWithServices(it) }
    }

    private fun showLocationSettingsDialog(activity: WeakReference<BaseActivity>) {
        core.dialogManager.show(LocationSettingsDialog(this@WeatherManager, activity))
    }

    private fun showEnableLocationDialog(activity: WeakReference<BaseActivity>) {
        core.dialogManager.show(EnableLocationDialog(this@WeatherManager, activity))
    }

    /**
     * Returns up to three matches and drops those without coordinates or a non-empty name. An
     * exception gives null, which callers can tell apart from an empty list. Unlike
     * reverseGeocode, this neither asserts a background thread nor checks Geocoder.isPresent.
     */
    internal fun searchAddresses(query: String): List<Address>? {
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            geocoder.getFromLocationName(query, 3)?.filter {
                it.hasLatitude() && it.hasLongitude() && !it.locationName.isNullOrEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun storeAddress(address: Address) =
        storeLocation(address.latitude, address.longitude, address.locationName)

    /**
     * The coordinates are narrowed to Float for storage, so the precision saved is below that of
     * the Double input.
     */
    internal fun storeLocation(lat: Double, lng: Double, name: String?) =
        saveLocationPrefs(lat.toFloat(), lng.toFloat(), name)

    /**
     * Tries the stored name first, then formatted coordinates, then a fixed string resource. Only
     * a named or coordinate location is wrapped with the dynamic-location text.
     */
    private fun getLocationDisplayName(): String {
        val name = preferences.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null)
            ?: savedLocation?.let { formatCoordinates(it) }
            ?: return context.getString(2131821035)
        if (!preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)) {
            return name
        }
        return context.getString(2131820707, context.getText(2131821163), name)
    }

    companion object {

        fun getThemeStyleRes(context: Context) = if (DarkThemeHelper.isDarkTheme(context)) {
            R.style.Theme_TransparentCompat_Dark
        } else {
            R.style.Theme_TransparentCompat
        }

        /**
         * Rounds half up, so 2.5f shows "3°" and -0.4f shows "0°".
         */
        fun Float.formatTemperature() = "${roundToInt()}°"

        val WeatherCondition.precipitationType: PrecipitationType
            get() = when (code) {
                in thunderstormCodes -> PrecipitationType.RAIN_AND_THUNDER
                in drizzleCodes -> PrecipitationType.RAIN
                // Checked before the 500..599 rain range, so 511 maps to SNOW instead of RAIN.
                // Sleet is likewise checked before the wider snow range. Any code outside the
                // listed groups, such as 100, throws.
                511 -> PrecipitationType.SNOW
                in rainCodes -> PrecipitationType.RAIN
                in sleetCodes -> PrecipitationType.RAIN_AND_SNOW
                in snowCodes -> PrecipitationType.SNOW
                in atmosphereCodes, 800, in cloudCodes -> PrecipitationType.NONE
                else -> throw SwitchCaseException("Unhandled weather $code with icon $icon")
            }

        @Suppress("MagicNumber")
        val WeatherCondition.iconRes get() = when (code) {
            in thunderstormCodes -> R.drawable.ic_thunderstorm
            in drizzleCodes, in lightRainCodes -> R.drawable.ic_rain_light
            in moderateRainCodes -> R.drawable.ic_rain_moderate
            in heavyRainCodes -> R.drawable.ic_rain_heavy
            // The order matters here: the light, moderate and heavy sets and 511 come before the
            // generic rain range, and 771/781 come before the atmosphere range. For example, 503
            // falls through to the rain range and gets the moderate icon.
            511 -> R.drawable.ic_snow
            in rainCodes -> R.drawable.ic_rain_moderate
            in sleetCodes -> R.drawable.ic_rain_and_snow
            in snowCodes -> R.drawable.ic_snow
            in squallTornadoCodes -> R.drawable.ic_squall
            in atmosphereCodes -> R.drawable.ic_fog
            // For 800, 801, 802 and 803 the day or night drawable is chosen from the icon's last
            // character; any other final character throws.
            800 -> when (icon.last()) {
                'd' -> R.drawable.ic_clear_day
                'n' -> R.drawable.ic_clear_night
                else -> throw SwitchCaseException("Invalid icon type $icon")
            }
            801 -> when (icon.last()) {
                'd' -> R.drawable.ic_partly_cloudy_day
                'n' -> R.drawable.ic_partly_cloudy_night
                else -> throw SwitchCaseException("Invalid icon type $icon")
            }
            in scatteredCloudCodes -> when (icon.last()) {
                'd' -> R.drawable.ic_cloudy_day
                'n' -> R.drawable.ic_cloudy_night
                else -> throw SwitchCaseException("Invalid icon type $icon")
            }
            in cloudCodes -> R.drawable.ic_overcast
            else -> throw SwitchCaseException("Unhandled weather $code with icon $icon")
        }

        fun Float.formatPrecipitationChance(): String? {
            // The input is a fraction rounded to the nearest ten percent. For example, 0.26 gives
            // 30, so "30%" is shown, while 0.24 gives 20, which is under 25, so null is returned.
            // In practice only 30% and above is shown.
            val value = (this * 10).roundToInt() * 10
            return if (value < 25) null else "$value%"
        }

        fun PrecipitationType.getPrecipitationIconRes(prec: Float) = when (this) {
            PrecipitationType.NONE -> R.drawable.ic_overcast
            // The bounds are inclusive: 2.5f gives the light icon and 7.6f the moderate one.
            PrecipitationType.RAIN -> if (prec <= 2.5f) R.drawable.ic_rain_light
                else if (prec <= 7.6f) R.drawable.ic_rain_moderate else R.drawable.ic_rain_heavy
            PrecipitationType.RAIN_AND_SNOW -> R.drawable.ic_rain_and_snow
            PrecipitationType.SNOW -> R.drawable.ic_snow
            PrecipitationType.RAIN_AND_THUNDER -> R.drawable.ic_thunderstorm
        }

        fun Float.getPrecipitationTypeFromTemperature() = when {
            // Values from just below -0.2 up to 2.4 inclusive give mixed rain and snow; for
            // example, 1.0f gives RAIN_AND_SNOW.
            this > 2.4f -> PrecipitationType.RAIN
            this < -0.19999999f -> PrecipitationType.SNOW
            else -> PrecipitationType.RAIN_AND_SNOW
        }

        private val thunderstormCodes = 200..299
        private val drizzleCodes = 300..399
        private val rainCodes = 500..599
        private val snowCodes = 600..699
        private val atmosphereCodes = 700..799
        /**
         * 801 falls inside this range, but iconRes handles it before the range is checked.
         * scatteredCloudCodes does the same for 802 and 803, so only 804..809 reach the overcast
         * icon.
         */
        private val cloudCodes = 801..809
        private val lightRainCodes = arrayOf(500, 520)
        private val moderateRainCodes = arrayOf(501, 521, 531)
        private val heavyRainCodes = arrayOf(502, 522)
        private val sleetCodes = 611..616
        private val squallTornadoCodes = arrayOf(771, 781)
        private val scatteredCloudCodes = arrayOf(802, 803)
    }
}
