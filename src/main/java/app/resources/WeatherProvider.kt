package app.resources

import android.content.SharedPreferences
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.ServerConnectionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/** A place on Earth. */
data class Coordinates(val latitude: Float, val longitude: Float)

/** The weather the server reported for a place, and when. */
class WeatherData(
    private val timestamp: Long,
    val location: Coordinates,
    val language: String,
    val temperatureCelsius: Double,
    val conditionCode: Int,
    val description: String
) {
    fun timestamp() = timestamp

    companion object {
        fun parse(json: String): WeatherData = JSONObject(json).let {
            WeatherData(it.getLong("timestamp"), Coordinates(it.getDouble("lat").toFloat(), it.getDouble("long").toFloat()), it.getString("lang"),
                it.getDouble("temperature"), it.getInt("code"), it.getString("description"))
        }
    }
}

/**
 * Talks to the weather server: it asks for a token, then for the weather with it. The server's
 * address is the WEATHER_SERVER setting (a base URL); the requests' own host stands in until one
 * is set.
 */
class WeatherClient(private val preferences: SharedPreferences, private val onAnswer: (String, WeatherData) -> Unit) {
    private val http = OkHttpClient()
    private var token: String? = null

    private fun onServer(url: HttpUrl): HttpUrl {
        val base = preferences.getString("dralalio.launcher.key.WEATHER_SERVER", null)?.let { HttpUrl.parse(it) } ?: return url
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
    }

    private fun call(request: Request): String {
        http.newCall(request.newBuilder().url(onServer(request.url())).build()).execute().use { response ->
            val body = response.body()?.string().orEmpty()
            if (!response.isSuccessful) throw ServerConnectionException("HTTP ${response.code()}", response.code() >= 500)
            return body
        }
    }

    /** The server's token for this client, asked for once; null when the server gives none. */
    suspend fun getToken(): String? = token ?: withContext(Dispatchers.IO) {
        try {
            JSONObject(call(Request.Builder().url("https://api.example/api/token").build())).optString("token").ifEmpty { null }
        } catch (e: IOException) {
            null
        } catch (e: ServerConnectionException) {
            null
        }
    }.also { token = it }

    /** The weather [request] asks for: from [cacheLookup] when it has it, else from the server, whose answer is handed on. */
    suspend fun fetch(request: Request, cacheLookup: (String) -> WeatherData?): WeatherData? {
        val url = request.url().toString()
        cacheLookup(url)?.let { return it }
        return withContext(Dispatchers.IO) {
            try {
                WeatherData.parse(call(request))
            } catch (e: IOException) {
                throw ServerConnectionException(e.toString(), true)
            }
        }.also { onAnswer(url, it) }
    }
}

/**
 * The weather of the saved location: fetched from the server, kept until it is replaced or too
 * old, refreshed on demand.
 */
class WeatherProvider(private val core: LauncherCore) {
    class Network(val client: WeatherClient)

    val network = Network(WeatherClient(core.preferences, ::writeCache))
    private var data: WeatherData? = null
    var nextUpdateTime = 0L
    private val cache = HashMap<String, WeatherData>()

    fun getWeatherData() = data

    fun setWeatherData(data: WeatherData?) {
        this.data = data
    }

    /** A cached answer for [url], while [now] is before the next update time. */
    fun readCache(url: String, now: Long): WeatherData? = cache[url]?.takeIf { now < nextUpdateTime }

    fun removeCache(url: String) {
        cache.remove(url)
    }

    /** Keeps the server's answer [data] for [url], until the next update time. */
    private fun writeCache(url: String, data: WeatherData) {
        cache[url] = data
    }

    /** The weather at [location] in the weather language, as the weather settings resolve it. */
    suspend fun calculateNewWeather(location: Coordinates): WeatherData? = fetch(location, core.weatherManager.language)

    /** Fetches the weather of the saved location, if one is saved; the home then shows what came. */
    fun refresh() {
        val lat = core.preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f)
        val lng = core.preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f)
        if (lat == -1f || lng == -1f) return
        core.launch {
            connect(Coordinates(lat, lng))
            core.ui.homeView.refresh()
        }
    }
}

/** What the launcher's weather parts are reached through. */
class WeatherModule(val weather: WeatherProvider)
