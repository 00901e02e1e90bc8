package app.resources

import android.view.View

/**
 * The clicked view is ignored; every trigger refreshes the same weather.
 */
val WeatherRefreshAction: (Launcher, View) -> Unit = { launcher, _ ->
    launcher.weatherModule.weather.refresh()
}
