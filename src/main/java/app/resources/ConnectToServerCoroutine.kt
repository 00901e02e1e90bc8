/*
 * Loads weather for a location through DialogUtil.retry, hides progress, then stores any result;
 * on a null result, data older than 12 hours is dropped and the next update is set an hour ahead.
 */
package app.resources

import dralalio.launcher.util.DialogUtil
import dralalio.launcher.util.ServerConnectionException

suspend fun WeatherProvider.connect(location: Coordinates) {
    val weatherData = DialogUtil.retry(10, 2000L, 600000L, ConnectionErrorCheck) {
        calculateNewWeather(location)
    }
    DialogUtil.hideProgress()
    val now = System.currentTimeMillis()
    if (weatherData != null) {
        setWeatherData(weatherData)
        // A deadline still in the future is kept as it is, not pushed back.
        if (now > nextUpdateTime) {
            nextUpdateTime = now + 3600000
        }
    } else {
        // Drop the current data once it is older than 12 hours
        getWeatherData()?.let { data ->
            if (now > data.timestamp() + 43200000) {
                setWeatherData(null)
            }
        }
        nextUpdateTime = now + 3600000
    }
}

private object ConnectionErrorCheck : (Exception) -> Boolean {
    override fun invoke(e: Exception): Boolean {
        // Retries are decided only for server connection errors; any other exception propagates.
        return if (e is ServerConnectionException) {
            e.isRetryable
        } else {
            throw e
        }
    }
}
