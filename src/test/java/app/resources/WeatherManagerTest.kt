/*
 * Drives WeatherManager through a live HomeActivity under Robolectric. It covers the
 * preference-backed settings, coordinate parsing, locating through the shadowed LocationManager,
 * the permission and prompt dialogs, and the formatting and icon helpers in its companion. Dialogs
 * are read and clicked through ShadowDialog.getLatestDialog, so each step assumes that the dialog
 * it wants is the newest one shown. Asynchronous work is awaited with idleUntil, which runs the
 * main looper until a condition holds.
 */
package app.resources

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.app.WallpaperManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.EditText
import android.widget.TextView
import app.resources.WeatherManager.Companion.formatPrecipitationChance
import app.resources.WeatherManager.Companion.formatTemperature
import app.resources.WeatherManager.Companion.getPrecipitationIconRes
import app.resources.WeatherManager.Companion.getPrecipitationTypeFromTemperature
import app.resources.WeatherManager.Companion.iconRes
import app.resources.WeatherManager.Companion.precipitationType
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.WeatherCondition
import dralalio.launcher.dialog.DialogParent
import dralalio.launcher.idleUntil
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WeatherManagerTest {
    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val core = home.core
    private val weather = core.weatherManager
    private val prefs = core.preferences
    /**
     * Shadow of the home's LocationManager; it switches location and providers on and off and
     * feeds fixes.
     */
    private val locations = shadowOf(home.getSystemService(LocationManager::class.java))

    /**
     * Both helpers act on the most recently shown dialog and expect it to be a DialogParent.
     */
    private fun dialogText(id: Int) = (ShadowDialog.getLatestDialog() as DialogParent).findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = (ShadowDialog.getLatestDialog() as DialogParent).findViewById<View>(id).performClick()

    @Test
    fun weatherSettings() {
        assertFalse(weather.usesMetricUnits) // en-US
        prefs.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true).commit()
        assertTrue(weather.usesMetricUnits)

        assertEquals("en", weather.language)
        // The first read of language saves it, so getSavedLanguage returns the same value.
        assertEquals("en", weather.getSavedLanguage())
        weather.clearSavedLanguage()
        RuntimeEnvironment.setQualifiers("pt-rBR")
        // After clearing, a fresh WeatherManager resolves the locale again: Brazilian Portuguese
        // becomes "pt_br", and that value is saved.
        assertEquals("pt_br", WeatherManager(core).language)
        RuntimeEnvironment.setQualifiers("ko")
        assertEquals("pt_br", WeatherManager(core).language) // saved once
        weather.clearSavedLanguage()
        // Once cleared, the current ko locale is resolved anew and falls back to English.
        assertEquals("en", weather.language)

        prefs.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).commit()
        assertFalse(weather.isWeatherEnabled) // the theme's background is light
        WallpaperManager.getInstance(home).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) })
        core.theming.checkWallpaperUpdate(true)
        // A black wallpaper, passed through checkWallpaperUpdate(true), supplies the dark
        // background that enabling needs. With no place stored yet, location setup is still
        // pending.
        assertTrue(weather.isWeatherEnabled)
        assertTrue(weather.needsLocationSetup)

        assertNull(weather.savedLocation)
        prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 48.137f)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -11.58f).commit()
        weather.setLocationDynamic(true)
        weather.clearStaticLocation() // dynamic: kept
        assertEquals(Coordinates(48.137f, -11.58f), weather.savedLocation)
        weather.setLocationDynamic(false)
        // With a static location, clearing removes the stored coordinates.
        weather.clearStaticLocation()
        assertNull(weather.savedLocation)

        // Both bounds are inclusive. The refused inputs are a latitude above 90, a longitude above
        // 180, a doubled space, a single number, a word and three numbers, so only two in-range
        // numbers separated by one space pass.
        assertEquals(Coordinates(90f, -180f), weather.parseCoordinates("90 -180"))
        for (refused in listOf("90.1 0", "0 180.5", "48.1  11.5", "48.1", "north 1", "1 2 3")) assertNull(refused, weather.parseCoordinates(refused))
    }

    @Test
    fun locatingUsesTheDevicesLocationOrExplainsWhyNot() {
        val activity = WeakReference<BaseActivity>(home)
        // With location switched off, the manager explains this in a dialog instead of locating.
        locations.setLocationEnabled(false)
        weather.requestLocationWithServices(activity)
        assertEquals(home.getString(R.string.weather_location_off), dialogText(R.id.dialog_title))

        locations.setLocationEnabled(true)
        // With location on but GPS off, the manager asks through an activity started for result
        // instead of locating right away.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        weather.requestLocationWithServices(activity)
        idleUntil { shadowOf(home).peekNextStartedActivityForResult() != null }
        val resolution = shadowOf(home).nextStartedActivityForResult
        assertEquals(5403, resolution.requestCode)
        // Once RESULT_OK is delivered, no second request is started.
        shadowOf(home).receiveResult(resolution.intent, Activity.RESULT_OK, null)
        idleUntil { true }
        assertNull(shadowOf(home).nextStartedActivityForResult) // asked once

    }

    @Test
    fun useMyLocationStoresTheCurrentFixElseTheLastKnownOne() {
        // Fine location is granted up front, so the flow goes from the prompt to the rationale and
        // then to locating without a system permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fun useMyLocation() {
            weather.showLocationPrompt()
            val prompt = ShadowDialog.getLatestDialog()
            // In the location prompt, the negative button leads on to locating; the rationale's
            // positive button then starts it.
            click(R.id.dialog_negative)
            idleUntil { ShadowDialog.getLatestDialog() !== prompt } // the rationale
            click(R.id.dialog_positive)
            idleUntil { true }
        }
        useMyLocation()
        // 48.2 and 16.4 arrive as doubles and are stored as floats, which is what
        // Coordinates(48.2f, 16.4f) is compared against.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.2; longitude = 16.4 })
        idleUntil { weather.savedLocation != null }
        assertEquals(Coordinates(48.2f, 16.4f), weather.savedLocation)

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.1 })
        useMyLocation()
        // Ten seconds of looper time pass with no fix, after which the last known GPS location is
        // stored instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // no fix comes
        idleUntil { weather.savedLocation == Coordinates(51.5f, -0.1f) }
    }

    @Test
    fun permissionAnswersInTheSettingsAndTheDialogsRouteAsWritten() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings content is a ScrollView whose single child holds the rows as TextViews; the
        // location row is picked out by its text.
        val rows = (settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as ViewGroup
        /** "Use my location" from the settings' location row; the system's permission dialog answers [answer]. */
        fun useMyLocation(answer: Int?) {
            (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == settings.getString(R.string.weather_location) }.performClick()
            click(R.id.dialog_negative)
            idleUntil { true }
            // The permission answer arrives as the result of the activity started for the request.
            // The permission names and grant results ride as extras, which the activity turns into
            // its permission callback.
            if (answer != null) shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(answer)))
            idleUntil { true }
        }
        useMyLocation(PackageManager.PERMISSION_DENIED)
        assertEquals(5402, shadowOf(settings).lastRequestedPermission.requestCode)
        // A denial leads to a permission-denied dialog with the location-specific message.
        assertEquals(home.getString(R.string.permission_denied), dialogText(R.id.dialog_title))
        assertEquals(home.getString(R.string.weather_location_permission_denied), dialogText(R.id.dialog_message))
        assertEquals(2131820747, R.string.weather_location_permission_denied)
        useMyLocation(PackageManager.PERMISSION_GRANTED) // on to the rationale, whose Continue locates
        assertEquals(home.getString(R.string.weather_location_rationale_new), dialogText(R.id.dialog_message))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        useMyLocation(null) // held already: not asked again
        // With the permission already held, no request is made and the plain rationale is shown
        // rather than the new one.
        assertEquals(home.getString(R.string.weather_location_rationale), dialogText(R.id.dialog_message))

        weather.showUnitsDialog()
        // Answering the units dialog negatively leaves imperial units in place.
        click(R.id.dialog_negative)
        assertFalse(weather.usesMetricUnits)

        weather.showLocationPrompt()
        (ShadowDialog.getLatestDialog() as DialogParent).findViewById<EditText>(R.id.location_input).setText("51.5 -0.1")
        // Typed coordinates are stored as a static location with no place name.
        click(R.id.dialog_positive)
        assertEquals(Coordinates(51.5f, -0.1f), weather.savedLocation)
        assertNull(prefs.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null)) // shown as coordinates
        assertFalse(weather.isLocationDynamic)

        val paris = android.location.Address(java.util.Locale.FRANCE).apply { latitude = 48.85; longitude = 2.35; locality = "Paris" }
        // Confirming a geocoded address stores its locality as the place name.
        weather.showLocationConfirmation(WeakReference(home), paris, Coordinates(48.85f, 2.35f))
        click(R.id.dialog_positive)
        assertEquals("Paris", prefs.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null))
    }

    @Test
    fun forecastsIconsPrecipitationAndTheWeatherApp() {
        prefs.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true).commit()
        // Preview forecasts follow the units setting: the first entry shows 28° in metric and 82°
        // in imperial, since 28 × 9/5 + 32 = 82.4.
        assertEquals(ForecastEntry(0, "28°", R.drawable.ic_clear_day), weather.previewForecasts.first())
        prefs.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false).commit()
        assertEquals(listOf("82°", "54°"), weather.previewForecasts.take(2).map { it.temperature })

        // Freezing rain maps to the snow icon and snow precipitation, thunderstorms to rain and
        // thunder, and fog to no precipitation.
        assertEquals(R.drawable.ic_clear_night, WeatherCondition(800, "clear", "01n").iconRes)
        assertEquals(R.drawable.ic_snow, WeatherCondition(511, "freezing rain", "13d").iconRes)
        assertEquals(PrecipitationType.SNOW, WeatherCondition(511, "freezing rain", "13d").precipitationType)
        assertEquals(PrecipitationType.RAIN_AND_THUNDER, WeatherCondition(211, "thunderstorm", "11d").precipitationType)
        assertEquals(PrecipitationType.NONE, WeatherCondition(741, "fog", "50d").precipitationType)
        // Halves round upward: 21.5 gives 22 and −2.5 gives −2.
        assertEquals("22°", 21.5f.formatTemperature())
        assertEquals("-2°", (-2.5f).formatTemperature())
        // Chances below 0.25 show nothing, and 0.25 is shown as 30%, not 25%.
        assertNull(0.24f.formatPrecipitationChance())
        assertEquals("30%", 0.25f.formatPrecipitationChance())
        // Rain intensity picks the icon: 2.5 gives light and 7.6 gives moderate.
        assertEquals(R.drawable.ic_rain_light, PrecipitationType.RAIN.getPrecipitationIconRes(2.5f))
        assertEquals(R.drawable.ic_rain_moderate, PrecipitationType.RAIN.getPrecipitationIconRes(7.6f))
        // At 2.4° the type is rain and snow; below zero, at −0.2°, it is snow.
        assertEquals(PrecipitationType.RAIN_AND_SNOW, 2.4f.getPrecipitationTypeFromTemperature())
        assertEquals(PrecipitationType.SNOW, (-0.2f).getPrecipitationTypeFromTemperature())

        // checkActivities(true) makes Robolectric throw when no activity matches an intent, so
        // opening the weather app fails, returns false and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertFalse(weather.openWeatherApp(null))
        assertEquals(home.getString(R.string.no_activity_found), ShadowToast.getTextOfLatestToast())
    }
}
