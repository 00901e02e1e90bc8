/*
 * The action ignores the clicked view and refreshes the launcher's weather.
 */
package app.resources

import android.view.View
import dralalio.launcher.core.LauncherCore

val WeatherRefreshAction: (LauncherCore, View) -> Unit = { launcher, _ ->
    launcher.weatherModule.weather.refresh()
}
