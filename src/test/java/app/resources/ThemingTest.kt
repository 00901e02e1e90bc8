/*
 * Robolectric tests for the theming manager. They cover how the dark-background and dark-text
 * preferences map to AppCompat's default night mode, to the summaries and to the theme resources.
 * They also cover how the choice dialogs store the modes and when they recreate the home activity,
 * how the wallpaper picker is launched, and how wallpaper analysis stores colours and publishes
 * theme models. Building a ThemingManager applies the night mode, so tests commit preferences
 * first and then build one or go through core.theming. choose ticks options in the newest dialog
 * by matching button text against string resources, confirms, and idles so the result applies.
 */
package app.resources

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogParent
import dralalio.launcher.settings.SettingsActivity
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

@RunWith(RobolectricTestRunner::class)
class ThemingTest {
    /**
     * The controller is kept so the home activity can be paused and resumed later in a test.
     */
    private val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    private val home = controller.get()
    private val core = home.core
    private val prefs = core.preferences

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Building a ThemingManager is what sets AppCompat's default night mode, so the returned value
     * reflects the modes just committed.
     */
    private fun nightModeFor(mode: Int, wallpaperDark: Boolean = false): Int {
        prefs.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", mode)
            .putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", wallpaperDark).commit()
        ThemingManager(core)
        return AppCompatDelegate.getDefaultNightMode()
    }

    /** Ticks the dialog's choices named [names] (a radio for a mode, a box for a checkbox), then confirms. */
    private fun choose(vararg names: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DialogParent
        val root = dialog.findViewById<View>(R.id.dialog_positive).parent as android.view.ViewGroup
        for (i in 0 until root.childCount) {
            // Children that can't be checked, such as labels, are skipped.
            val button = root.getChildAt(i) as? CompoundButton ?: continue
            // A button is clicked only when its wanted state differs from its current check. It is
            // wanted when its text starts with one of the named strings, so choices that are
            // already right are left alone.
            if (names.any { button.text.toString().startsWith(home.getString(it)) } != button.isChecked) button.performClick()
        }
        dialog.findViewById<View>(R.id.dialog_positive).performClick()
        idle()
    }

    @Test
    fun nightModeSummariesAndThemesFollowTheSettings() {
        // Mode 1 forces light and mode 2 forces dark. Mode 0 follows the system even when the
        // wallpaper is dark. Mode 3 follows the system unless the wallpaper is dark, in which case
        // it is dark.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, nightModeFor(1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, nightModeFor(2))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, nightModeFor(0, wallpaperDark = true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, nightModeFor(3))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, nightModeFor(3, wallpaperDark = true))

        prefs.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0).putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", true)
            .putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", true).commit()
        val theming = ThemingManager(core)
        assertEquals("Follow the system (Black)", theming.summary.toString())
        // darkBackgroundSummary follows the dark-text keys. With the wallpaper's dark-text flag it
        // reports the wallpaper as its source, and once DARK_TEXT_MODE is 1 it reads Light.
        assertEquals("From the wallpaper (Dark)", theming.darkBackgroundSummary.toString())
        assertEquals(R.style.Launcher_Material3_Dark, theming.activityThemeRes)
        assertEquals(R.style.Launcher_Preferences_Dark_Dark, theming.preferenceThemeRes)
        assertEquals(R.style.Launcher_Material3_Dialog_Dark, theming.dialogThemeRes)
        prefs.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", 1).putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false).commit()
        val light = ThemingManager(core)
        assertEquals("Light", light.darkBackgroundSummary.toString())
        assertEquals(R.style.Launcher_Preferences_Day_Semi, light.preferenceThemeRes)
    }

    @Test
    fun theDialogsSaveTheModesAndRecreateHomeWhenTheLookChanges() {
        val theming = core.theming
        // Choosing auto stores mode 2 and switches night mode to YES. The home applies the change
        // without being destroyed.
        theming.openBackgroundColorModeDialog(WeakReference(home))
        choose(R.string.summary_auto)
        assertEquals(2, prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertFalse(home.isDestroyed) // the home takes night mode in place

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get() // the way in to the dialog
        theming.openBackgroundColorModeDialog(WeakReference(settings))
        // Adding the black option while dark changes the home's theme. The home is only recreated
        // when it comes back to the front on resume.
        choose(R.string.summary_auto, R.string.summary_theme_black)
        assertTrue(prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false))
        assertEquals(R.style.Launcher_Material3_Dark, theming.activityThemeRes)
        assertFalse(home.isDestroyed) // the settings are in front
        controller.pause().resume() // back on the home
        idle()
        assertTrue(home.isDestroyed) // recreated: the black theme changed while dark

        val current = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // updateTextColorMode opens the text colour dialog. Choosing light stores 1 and leaves the
        // new home alive; choosing dark stores 2 and recreates it.
        theming.updateTextColorMode()
        choose(R.string.summary_light) // mode 1: the background stays light
        assertEquals(1, prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        assertFalse(current.isDestroyed)
        theming.updateTextColorMode()
        choose(R.string.summary_dark)
        assertEquals(2, prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        assertTrue(current.isDestroyed) // recreated: the background flipped to dark
    }

    @Test
    fun theWallpaperPickerStartsWhenAllowed() {
        val wallpapers = shadowOf(WallpaperManager.getInstance(home))
        val view = View(home)
        // When setting a wallpaper is not allowed, a toast is shown and no activity starts.
        wallpapers.setIsSetWallpaperAllowed(false)
        core.theming.openWallpaperPicker(view)
        assertEquals(home.getString(R.string.wallpaper_change_not_allowed), ShadowToast.getTextOfLatestToast())

        wallpapers.setIsSetWallpaperAllowed(true)
        // Without the picker package installed, the intent carries no package. Once that package
        // is installed, the intent is pinned to it.
        core.theming.openWallpaperPicker(view)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.action)
        assertEquals("focus_wallpaper", started.getStringExtra("com.android.launcher3.WALLPAPER_FLAVOR"))
        assertNull(started.`package`)

        shadowOf(home.packageManager).installPackage(PackageInfo().apply { packageName = home.getString(R.string.wallpaper_picker_package) })
        core.theming.openWallpaperPicker(view)
        assertEquals(home.getString(R.string.wallpaper_picker_package), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.`package`)

        // checkActivities(true) makes starting an unresolvable intent fail, and the manager
        // reports that with the no-activity toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        core.theming.openWallpaperPicker(view)
        assertEquals(home.getString(R.string.no_activity_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wallpaperAnalysisStoresWhatChangedAndPublishesNewModels() {
        val wallpapers = WallpaperManager.getInstance(home)
        // A solid 8 by 8 bitmap gives the analysis a single clear colour.
        wallpapers.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(10, 20, 30)) })
        prefs.edit().putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", true).commit()
        val published = mutableListOf<ThemeModel>()
        core.theming.modelLiveDataValue.observeForever { published += it }
        // The analysis stores the dark-background flag and rewrites the dark-text flag only
        // because its value changed. It also records the system wallpaper id and takes the
        // bitmap's colour as the primary colour.
        core.theming.checkWallpaperUpdate(true)
        assertTrue(prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false))
        assertFalse(prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", true)) // changed, so stored
        assertEquals(wallpapers.getWallpaperId(WallpaperManager.FLAG_SYSTEM), prefs.getInt("dralalio.launcher.key.WALLPAPER_ID", -1))
        assertEquals(Color.rgb(10, 20, 30), core.theming.model.primaryColor)
        assertEquals(core.theming.model, published.last())
        val count = published.size
        // A second run with an unchanged result publishes nothing, so observers only see models
        // that differ.
        core.theming.checkWallpaperUpdate(true)
        assertEquals(count, published.size) // the same model is not published again

        // Falls back to a new Binder when the decor view has no window token. The tap reaches the
        // wallpaper manager as COMMAND_TAP.
        core.theming.sendWallpaperTap(home.window.decorView.windowToken ?: android.os.Binder(), Point(3, 4))
        assertEquals(WallpaperManager.COMMAND_TAP, shadowOf(wallpapers).wallpaperCommandRecords.last().action)
    }

    @Test
    fun wallpaperColorsLoadRebuildAndPickReadableBackgrounds() {
        // With no stored colour, load uses the app's colorPrimary.
        assertEquals(resolveColor(home, R.color.colorPrimary), WallpaperColors.load(home, prefs).primaryColor)
        prefs.edit().putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", Color.WHITE).commit()
        // Storing only the primary colour makes load rebuild the derived colours. A white primary
        // takes the dark background variant, and the rebuilt title text colour is written back to
        // preferences.
        val rebuilt = WallpaperColors.load(home, prefs)
        assertEquals(resolveColor(home, R.color.colorPrimary_backgroundDark), rebuilt.primaryBackgroundColor)
        assertEquals(rebuilt.primaryTitleTextColor, prefs.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", 0))
        assertEquals(2131099680, R.color.colorPrimary_backgroundLight)
        // createForColor gives black the light background variant, and returns null for colour 0.
        assertEquals(resolveColor(home, R.color.colorPrimary_backgroundLight), WallpaperColors.createForColor(home, Color.BLACK)!!.primaryBackgroundColor)
        assertNull(WallpaperColors.createForColor(home, 0))
    }
}
