/*
 * Builds a bearer-authorized weather request for a location and language, returning null when no
 * token exists, and runs it through the client.
 */
package app.resources

import okhttp3.Request

suspend fun WeatherProvider.fetch(location: Coordinates, lang: String): WeatherData? {
    val token = network.client.getToken() ?: return null
    val request = Request.Builder()
            .url("https://api.example/api/weather2?lat=${location.latitude}&long=${location.longitude}&lang=$lang")
            .addHeader("Authorization", "Bearer $token")
            .build()
    return network.client.fetch(request) { url ->
        val entry = readCache(url, System.currentTimeMillis()) ?: return@fetch null
        removeCache(url)
        return@fetch entry
    }
}
