/*
 * Runs the weather provider against a local WeatherServer under Robolectric, checking what a fetch
 * returns, when no request is made, how connect caches, retries and ages data, and how the home
 * list shows and refreshes the weather. Each test instance starts its own server and points the
 * launcher's preferences at its base URL before any test body runs. The server's weatherRequests
 * counter is how every test tells whether the provider actually went to the network. Whichever
 * server is current is stopped after each test.
 */
package app.resources

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.idleUntil
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.test.runTest
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherFetchTest {
    private val core = (RuntimeEnvironment.getApplication() as LauncherApplication).core
    private val provider = core.weatherModule.weather
    private val vienna = Coordinates(48.2f, 16.4f)
    /**
     * A var so a test can swap in a differently configured server; it must go through serve so the
     * preference follows the new base URL.
     */
    private var server = serve(WeatherServer())

    private fun serve(server: WeatherServer) = server.start().also {
        // commit writes synchronously, so the provider sees the new URL on its very next request.
        core.preferences.edit().putString("dralalio.launcher.key.WEATHER_SERVER", it.baseUrl).commit()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun fetchSendsThePlaceAndLanguageWithTheTokenAndReturnsTheServersWeather() = runTest {
        val data = provider.fetch(vienna, "de")!!
        assertEquals(vienna, data.location)
        assertEquals("de", data.language)
        assertEquals(803, data.conditionCode) // 2.5 °C
        assertEquals("aufgelockerte Bewölkung", data.description)
        assertEquals(1, server.weatherRequests.get())
    }

    @Test
    fun withoutATokenNoRequestIsMade() = runTest {
        server.stop()
        // With no tokens issued, fetch yields null and the weather endpoint is never reached, so
        // the token is obtained before the weather request.
        server = serve(WeatherServer(issueTokens = false))
        assertNull(provider.fetch(vienna, "en"))
        assertEquals(0, server.weatherRequests.get())
    }

    @Test
    fun anAnswerIsServedFromTheCacheOnceBeforeTheNextUpdateInTheResolvedLanguage() = runTest {
        RuntimeEnvironment.setQualifiers("ko") // not a weather language: English
        provider.connect(vienna)
        val answer = provider.getWeatherData()!!
        assertEquals("en", answer.language)
        // This second connect hands back the very same object without a request; the third goes to
        // the server again.
        provider.connect(vienna)
        assertSame(answer, provider.getWeatherData())
        assertEquals(1, server.weatherRequests.get())
        provider.connect(vienna)
        assertEquals(2, server.weatherRequests.get())
    }

    @Test
    fun connectRetriesRetryableFailuresAndKeepsOrDropsDataByAge() = runTest {
        // The three failures do not raise weatherRequests; only the successful attempt is counted,
        // so the counter reaches one.
        server.failNext.set(3)
        provider.nextUpdateTime = 0
        provider.connect(vienna)
        assertNotNull(provider.getWeatherData())
        assertEquals(1, server.weatherRequests.get())
        val later = System.currentTimeMillis() + 3_600_000
        // The window is one hour after success with a minute of slack, since later is taken only
        // after connect returns.
        assertTrue(provider.nextUpdateTime in later - 60_000..later)
        provider.nextUpdateTime = Long.MAX_VALUE
        provider.connect(vienna)
        assertEquals(Long.MAX_VALUE, provider.nextUpdateTime) // a future update time stays

        server.failNext.set(100)
        provider.connect(vienna) // ten tries, then kept: the data is fresh
        assertNotNull(provider.getWeatherData())
        // 43_300_000 ms is twelve hours plus 100 s. The connect above used ten of the hundred
        // queued failures, so this connect fails too and the data's age alone decides whether it
        // is kept.
        provider.setWeatherData(WeatherData(System.currentTimeMillis() - 43_300_000, vienna, "en", 1.0, 800, "old"))
        provider.connect(vienna)
        assertNull(provider.getWeatherData()) // older than twelve hours
    }

    @Test
    fun theHomeShowsTheWeatherOfTheSavedPlaceInTheChosenUnitsAndATapFetchesAgain() {
        WallpaperManager.getInstance(core.context).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) })
        core.theming.checkWallpaperUpdate(true) // the weather shows only on a dark background
        core.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 48.2f).putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 16.4f).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val list = home.get().findViewById<RecyclerView>(R.id.list)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.title) != null }
            .map { it.findViewById<TextView>(R.id.title).text.toString() to it.findViewById<TextView>(R.id.subtitle).text.toString() }
        // 2.5 °C × 9/5 + 32 = 36.5 °F, which is shown rounded up as 37°.
        idleUntil { rows() == listOf("37°" to "broken clouds") } // 2.5 °C in Vienna, in Fahrenheit
        assertEquals(1, server.weatherRequests.get())

        // Makes the data due, so the tap on the weather row leads to a second request.
        provider.nextUpdateTime = 0
        list.getChildAt(0).performClick()
        idleUntil { server.weatherRequests.get() == 2 }

        core.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", false).commit()
        // Pausing and resuming gives the home the chance to pick up the disabled preference;
        // idleUntil { true } lets the list settle once before the rows are read.
        home.pause().resume()
        idleUntil { true }
        assertEquals(emptyList<Pair<String, String>>(), rows())
    }
}
