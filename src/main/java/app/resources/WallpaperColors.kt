/*
 * Holds four theme colors and loads, derives and stores them in SharedPreferences. load reads the
 * stored primary color: when it is absent it falls back to resource defaults, when it is present
 * but another stored color is missing it derives the whole set with createForColor and writes it
 * back, and otherwise it rebuilds the stored values. createForColor takes title and body tones
 * from ColorTones and chooses the background by contrast. Zero means absent throughout.
 */
package app.resources

import android.content.Context
import android.content.SharedPreferences

class WallpaperColors private constructor(
        val primaryColor: Int,
        val primaryTitleTextColor: Int,
        val primaryBodyTextColor: Int,
        val primaryBackgroundColor: Int
) {
    companion object {
        /**
         * Every color here comes from the app's color resources.
         */
        private fun createDefault(context: Context) = WallpaperColors(
                primaryColor = resolveColor(context, R.color.colorPrimary),
                primaryTitleTextColor = resolveColor(context, R.color.colorPrimary_textTitle),
                primaryBodyTextColor = resolveColor(context, R.color.colorPrimary_textBody),
                primaryBackgroundColor = resolveColor(context, R.color.colorPrimary_backgroundDark))

        // Picks whichever of the two backgrounds contrasts more with the color.
        private fun pickReadableBackground(context: Context, color: Int): Int {
            // Candidate background resolved from the given numeric id.
            val otherBackground = resolveColor(context, 2131099680)
            val darkBackground = resolveColor(context, R.color.colorPrimary_backgroundDark)
            // The other background wins only when its contrast is strictly greater; ties go to the
            // dark one, so equal contrasts of 4.5 and 4.5 pick dark.
            return if (!(calculateContrast(color, otherBackground)
                    > calculateContrast(color, darkBackground))) {
                darkBackground
            } else {
                otherBackground
            }
        }

        fun createForColor(context: Context, color: Int): WallpaperColors? {
            val titleBodyColors = ColorTones(color)
            val data = WallpaperColors(
                    primaryColor = color,
                    primaryTitleTextColor = titleBodyColors.titleTextColor,
                    primaryBodyTextColor = titleBodyColors.bodyTextColor,
                    primaryBackgroundColor = pickReadableBackground(context, color))
            // An invalid set is reported and null is returned, so callers can fall back to
            // defaults.
            if (!data.isValid) {
                reportError(IllegalStateException("colors invalid: $data"))
                return null
            }
            return data
        }

        fun load(context: Context, preferences: SharedPreferences): WallpaperColors {
            // Zero doubles as the missing-key default, so a stored color of 0 counts as never
            // saved.
            val primaryColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0)
            if (primaryColor == 0) {
                return createDefault(context)
            }
            val primaryTitleTextColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", 0)
            val primaryBodyTextColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", 0)
            val primaryBackgroundColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_COLOR_PRIMARY_BACKGROUND", 0)
            // If any dependent color is absent, all of them are derived from the primary color
            // rather than mixing stored and derived values.
            if (primaryTitleTextColor == 0 || primaryBodyTextColor == 0
                    || primaryBackgroundColor == 0) {
                val colors = createForColor(context, primaryColor)
                if (colors != null) {
                    val editor = preferences.edit()
                    colors.saveTo(editor)
                    // apply writes asynchronously; the derived colors are returned without waiting
                    // for the write.
                    editor.apply()
                    return colors
                } else {
                    return createDefault(context)
                }
            }
            // All four stored colors are nonzero, so they are used as saved.
            return WallpaperColors(
                    primaryColor = primaryColor,
                    primaryTitleTextColor = primaryTitleTextColor,
                    primaryBodyTextColor = primaryBodyTextColor,
                    primaryBackgroundColor = primaryBackgroundColor)
        }
    }

    /**
     * Requires nonzero primary, title and body colors.
     */
    val isValid: Boolean get() = (primaryColor != 0)
            && (primaryTitleTextColor != 0)
            && (primaryBodyTextColor != 0)

    /**
     * Only puts the values into the editor; the caller must apply or commit it.
     */
    fun saveTo(editor: SharedPreferences.Editor) {
        editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", primaryColor)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", primaryTitleTextColor)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", primaryBodyTextColor)
    }

    /**
     * Labels the four colors by position, 1 to 4.
     */
    override fun toString() = "CP(1=$primaryColor, 2=$primaryTitleTextColor, " +
            "3=$primaryBodyTextColor, 4=$primaryBackgroundColor)"
}
