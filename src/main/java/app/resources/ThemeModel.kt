package app.resources

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** The home's colour scheme, taken from the wallpaper, and whether its background is dark. */
data class ThemeModel(
    val primaryColor: Int,
    val titleTextColor: Int,
    val bodyTextColor: Int,
    val backgroundColor: Int,
    val isDarkBackground: Boolean
) {
    constructor(colors: WallpaperColors, isDarkBackground: Boolean) : this(colors.primaryColor,
        colors.primaryTitleTextColor, colors.primaryBodyTextColor, colors.primaryBackgroundColor, isDarkBackground)

    /** Stores the colours; the caller applies the editor. */
    fun writeTo(editor: SharedPreferences.Editor) {
        editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", primaryColor)
            .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", titleTextColor)
            .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", bodyTextColor)
            .putInt("dralalio.launcher.key.WALLPAPER_COLOR_PRIMARY_BACKGROUND", backgroundColor)
    }

    companion object {
        fun fromPreferences(context: Context, preferences: SharedPreferences) = ThemeModel(
            WallpaperColors.load(context, preferences),
            preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false))
    }
}

/**
 * Reads the current wallpaper: its id, its main colour (from the platform's wallpaper colours, or
 * the average colour of the wallpaper file where the launcher may read it), and whether it is dark or light enough for dark text.
 * Unless [force], a wallpaper already analysed (same id) is not reported again.
 */
class WallpaperAnalyzer(host: LauncherCore, wallpaperManager: WallpaperManager, force: Boolean, onResult: (Result) -> Unit) {
    class Result(val wallpaperId: Int, val themeModel: ThemeModel, val isDarkBackground: Boolean, val isDarkText: Boolean)

    init {
        val id = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        if (force || id != host.preferences.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)) {
            val platform = try {
                wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
            } catch (e: RuntimeException) {
                null
            }
            val color = platform?.primaryColor?.toArgb() ?: averageColor(wallpaperManager)
            if (color != null) {
                val dark = ColorUtils.calculateLuminance(color) < 0.5
                val hints = platform?.colorHints
                val darkBackground = hints?.let { it and android.app.WallpaperColors.HINT_SUPPORTS_DARK_THEME != 0 } ?: dark
                val darkText = hints?.let { it and android.app.WallpaperColors.HINT_SUPPORTS_DARK_TEXT != 0 } ?: !dark
                val colors = WallpaperColors.createForColor(host.context, color) ?: WallpaperColors.load(host.context, host.preferences)
                onResult(Result(id, ThemeModel(colors, darkBackground), darkBackground, darkText))
            }
        }
    }

    private fun averageColor(wallpaperManager: WallpaperManager): Int? {
        val bitmap = try {
            wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM)?.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
        } catch (e: SecurityException) {
            null
        } ?: return null
        var r = 0L
        var g = 0L
        var b = 0L
        val step = maxOf(1, minOf(bitmap.width, bitmap.height) / 16)
        var count = 0
        for (x in 0 until bitmap.width step step) for (y in 0 until bitmap.height step step) {
            val pixel = bitmap.getPixel(x, y)
            r += Color.red(pixel); g += Color.green(pixel); b += Color.blue(pixel)
            count++
        }
        return if (count == 0) null else Color.rgb((r / count).toInt(), (g / count).toInt(), (b / count).toInt())
    }
}

/** Readable text colours on a [color]: dark on light colours, white on dark ones. */
class ColorTones(color: Int) {
    private val light = color != 0 && ColorUtils.calculateLuminance(color) > 0.5
    val titleTextColor: Int = if (color == 0) 0 else if (light) 0xDE000000.toInt() else Color.WHITE
    val bodyTextColor: Int = if (color == 0) 0 else if (light) 0x8A000000.toInt() else 0xB3FFFFFF.toInt()
}

fun resolveColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

/** How much the two colours contrast, from 1 to 21; [background] is taken as opaque. */
fun calculateContrast(color: Int, background: Int): Double =
    ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(color, 255), ColorUtils.setAlphaComponent(background, 255))

fun reportError(error: Throwable) = Logger.report(error, null)

/** Tells the user what went wrong around the wallpaper and theme. */
object ErrorHandler {
    fun showWallpaperChangeNotAllowed(context: Context) = toast(context, R.string.wallpaper_change_not_allowed)

    fun showNoActivityFound(context: Context) = toast(context, R.string.no_activity_found)

    fun showError(context: Context, error: Throwable) {
        logException(error)
        toast(context, R.string.error)
    }

    fun logException(error: Throwable) = Logger.report(error, null)

    private fun toast(context: Context, text: Int) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** Where the view is on the screen. */
val View.screenBounds: Rect
    get() {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + width, location[1] + height)
    }

/** Follows the wallpaper's colours once the theme changes, too. */
class ExtendedThemingManager(host: LauncherCore) : ThemingManager(host) {
    override fun handleThemeChanged() = refreshWallpaperState()
}

/** The home screen's actions. */
class HomeScreen(val actions: ThemeRepository)

typealias ThemeUpdateAction = RestartMode
