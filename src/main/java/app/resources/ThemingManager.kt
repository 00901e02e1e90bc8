/*
 * Keeps the launcher's theme state: night mode, whether text is drawn for a dark background, the
 * black dark-theme option and a colour model taken from the wallpaper, all backed by shared
 * preferences. Construction reads the stored model and flags, registers for theme changes and
 * applies both derived settings at once. checkWallpaperUpdate feeds a wallpaper analysis back into
 * preferences, reapplies whichever setting changed and publishes the new model through live data.
 * The two dialog methods let the user change the stored modes; each writes preferences before
 * recomputing its setting, since the update methods read their input from there. Other methods
 * wrap wallpaper calls: opening the picker, offsets, dimensions and taps.
 */
package app.resources

import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.core.ThemeChangeListener
import dralalio.launcher.dialog.DialogBuilder
import dralalio.launcher.util.Animations
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.WallpaperSettings
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

open class ThemingManager(val host: LauncherCore): ThemeChangeListener {
    companion object {
        /**
         * The flag is read on each call, so it decides whether the subclass or this class is
         * built.
         */
        fun create(scope: LauncherCore) = if (AppFlags.useExtendedThemingManager) {
            ExtendedThemingManager(scope)
        } else {
            ThemingManager(scope)
        }

        fun isNightMode(context: Context): Boolean {
            // Throws IllegalArgumentException for an Application context; callers pass an activity
            // or other UI context.
            require(context !is Application)

            return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
        }
    }

    private val context: Context = host.context
    private val prefs = host.preferences

    var model: ThemeModel = ThemeModel.fromPreferences(context, prefs)
        private set

    /**
     * The setter writes through to preferences at once, so the flag and its stored key stay in
     * step.
     */
    private var useBlackAsDarkTheme = prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)
        set(value) {
            field = value
            prefs.edit {
                putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", value)
            }
        }
    private val modelLiveData = MutableLiveData(model)

    val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)

    // Derived by [updateDarkText] from the dark text mode and the wallpaper.
    private var isDarkBackground = false

    /**
     * Property initializers and init blocks run in declaration order, so isDarkBackground is
     * already set to false here and the value from updateDarkText is kept; the preference getters
     * it reads have no backing fields and work at this point.
     */
    init {
        host.addThemeChangeListener(this)
        updateNightMode()
        updateDarkText()
    }

    val activityThemeRes get() = if (useBlackAsDarkTheme)
        R.style.Launcher_Material3_Dark else
            R.style.Launcher_Material3_DayNight

    val isDarkBackgroundValue get() = isDarkBackground

    val modelLiveDataValue: MutableLiveData<ThemeModel> get() = modelLiveData

    /**
     * Four combinations: the black option picks the Dark or Day family, and isDarkBackground picks
     * the Dark or Semi variant of it.
     */
    val preferenceThemeRes get() = if (useBlackAsDarkTheme) {
        if (isDarkBackground) R.style.Launcher_Preferences_Dark_Dark else
            R.style.Launcher_Preferences_Dark_Semi
    } else {
        if (isDarkBackground) R.style.Launcher_Preferences_Day_Dark else
            R.style.Launcher_Preferences_Day_Semi
    }

    val dialogThemeRes get() = if (useBlackAsDarkTheme) {
        R.style.Launcher_Material3_Dialog_Dark
    } else {
        R.style.Launcher_Material3_Dialog
    }

    val summary: CharSequence get() {

        // Labels the stored background mode 0 to 3; with the black option on, its label is joined
        // into the summary pattern.
        val newMode = darkBackgroundMode
        var txt = textModeLabel(newMode)
        if (useBlackAsDarkTheme) {
            txt = context.getString(R.string.PATTERN_summary_theme,
                txt,
                context.getText(R.string.summary_theme_black)
            )
        }
        return txt
    }

    val darkBackgroundSummary: CharSequence get() {
        val value = darkTextMode
        val ret = backgroundModeLabel(value)
        // Fixed modes 1 and 2 return their label as is; mode 0 adds the value that was derived
        // from the wallpaper, e.g. "auto" plus "dark".
        if (value != 0) return ret
        val suffix = context.getString(
            if (isDarkBackground) R.string.summary_dark else R.string.summary_light
        )
        return context.getString(R.string.PATTERN_summary_theme, ret, suffix)
    }

    protected open fun handleThemeChanged() {}

    override fun onThemeChanged() {
        handleThemeChanged()
    }

    fun openWallpaperPicker(view: View) {
        // When changing the wallpaper is not allowed, an error is shown and no intent is sent.
        if (!this.canSetWallpaper()) {
            ErrorHandler.showWallpaperChangeNotAllowed(context)

            return
        }

        val intent = Intent("android.intent.action.SET_WALLPAPER")
            .putExtra("com.android.launcher3.WALLPAPER_OFFSET",
                if (WallpaperSettings.isScrollingEnabled()) 1 else 0)
            .putExtra("com.android.launcher3.WALLPAPER_FLAVOR", "focus_wallpaper")

        val pickerPackage = context.getString(R.string.wallpaper_picker_package)
        // An empty or uninstalled picker package leaves the intent open to any activity that
        // handles the action.
        if (pickerPackage.isNotEmpty()
                && PackageUtils.isPackageInstalled(context.packageManager, pickerPackage)) {
            intent.setPackage(pickerPackage)
        }

        intent.withNewTaskFlags()
        intent.setSourceBounds(view.screenBounds)

        // Falls back to default options when no launch animation can be built from the view.
        val options = Animations.makeLaunchOptions(view)
            ?:Animations.makeDefaultOptions(context)

        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorHandler.showNoActivityFound(context)
        } catch (e: Exception) {
            ErrorHandler.showError(context, e)
        }
    }

    fun checkWallpaperUpdate(force: Boolean) {
        WallpaperAnalyzer(host, wallpaperManager, force) { result ->
            val wpColorScheme = result.themeModel
            // Both changes are computed against the stored flags before the edit below overwrites
            // them.
            val changeBg = isWallpaperDarkBackground != result.isDarkBackground
            val changeText = isWallpaperDarkText != result.isDarkText

            // The edit applies to the in-memory preferences at once, so updateNightMode and
            // updateDarkText below read the new flags.
            prefs.edit {
                putInt("dralalio.launcher.key.WALLPAPER_ID", result.wallpaperId)
                wpColorScheme.writeTo(this)
                if (changeBg) putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", result.isDarkBackground)
                if (changeText) putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", result.isDarkText)
            }

            if (changeBg) updateNightMode()
            if (changeText) {
                updateDarkText()
                host.launch { host.homeScreen.actions.dispatch(ThemeUpdateAction.RECREATE_HOME_ACTIVITY) }
            }
            updateModel(wpColorScheme)
        }
    }

    private val darkTextMode get() = prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)
    private val isWallpaperDarkText get() = prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)
    private val isWallpaperDarkBackground get() = prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)
    private val darkBackgroundMode get() = prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    private fun updateNightMode() {
        val mode = darkBackgroundMode
        val newNightMode = when (mode) {
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            // && binds tighter than ||. Mode 3 with a dark wallpaper gives NIGHT_YES; mode 0 with
            // system dark theme support follows the system, or NO if it cannot; without that
            // support a light wallpaper still gives FOLLOW_SYSTEM or NO.
            0, 3 -> if (AppFlags.supportsSystemDarkTheme && mode != 3 || !isWallpaperDarkBackground) {
                if (AppFlags.canFollowSystemNightMode) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                else AppCompatDelegate.MODE_NIGHT_NO
            } else AppCompatDelegate.MODE_NIGHT_YES
            else -> throw SwitchCaseException(mode)
        }
        AppCompatDelegate.setDefaultNightMode(newNightMode)
    }

    private fun textModeLabel(value: Int) = context.getText(
        when (value) {
            // Mode 0's label depends on platform support, so it matches the branch updateNightMode
            // takes for that mode.
            0 -> if (AppFlags.supportsSystemDarkTheme)
                R.string.summary_system
            else if (AppFlags.canFollowSystemNightMode)
                R.string.summary_follow_wallpaper
            else
                R.string.summary_no
            1 -> R.string.summary_yes
            2 -> R.string.summary_auto
            3 -> R.string.summary_follow_wallpaper
            else -> throw SwitchCaseException(value)
        }
    )

    private fun backgroundModeLabel(value: Int) = context.getText(
        when (value) {
            0 -> R.string.summary_bgmode_auto
            1 -> R.string.summary_light
            2 -> R.string.summary_dark
            else -> throw SwitchCaseException(value)
        }
    )

    private fun updateModel(newModel: ThemeModel) {
        // The new model is published only if the live data still holds the previous model; if
        // publishModel has put a different one there, the new model is stored but not published.
        val isChanged = modelLiveData.value == model
        model = newModel
        if (isChanged) publishModel(newModel)
    }

    /**
     * The default reads the stored mode; updateTextColorMode passes the new mode because it writes
     * the preference only afterwards. Mode 0 follows the wallpaper's dark text flag.
     */
    private fun updateDarkText(value: Int = darkTextMode) {
        isDarkBackground = when (value) {
            0 -> isWallpaperDarkText
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(value)
        }
    }

    fun publishModel(model: ThemeModel) {
        // Skips setValue for an equal model, so observers are not told about a change that did not
        // happen.
        if (model != modelLiveData.value) {
            modelLiveData.setValue(model)
        }
    }

    private fun canSetWallpaper(): Boolean {
        // Where the allowed state cannot be queried, setting the wallpaper is assumed to be
        // allowed.
        return if (AppFlags.canQueryWallpaperAllowed) {
            wallpaperManager.isSetWallpaperAllowed
        } else {
            true
        }
    }

    open fun refreshWallpaperState() {
        checkWallpaperUpdate(false)
    }

    fun setFixedWallpaperOffsets(token: IBinder) {
        // Left edge horizontally, centered vertically; failures are ignored
        try {
            wallpaperManager.setWallpaperOffsets(token, 0f, 0.5f)
        } catch (e: Exception) {
        }
    }

    fun suggestWallpaperDimensions() {
        // Runs on the IO dispatcher, and failures are only logged.
        host.launch(Dispatchers.IO) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            val screenSize = Point()
            // The real size includes system decorations, so the suggestion covers the whole
            // display.
            display.getRealSize(screenSize)

            try {
                wallpaperManager.suggestDesiredDimensions(screenSize.x, screenSize.y)
            } catch (e: Exception) {
                ErrorHandler.logException(e)
            }
        }
    }

    fun sendWallpaperTap(windowToken: IBinder, point: Point) {
        // Forwards a tap at the given point with a z value of 0 and no extras.
        wallpaperManager.sendWallpaperCommand(windowToken,
            WallpaperManager.COMMAND_TAP, point.x, point.y, 0, null)
    }

    fun openBackgroundColorModeDialog(reference: WeakReference<out Activity>) {
        val previousMode = darkBackgroundMode

        // Menu ids 0 to 3 are the background modes; -1 is the black theme checkbox.
        val model = DialogBuilder<Int>(host) {
            setTitle(R.string.dialog_background_title)

            menuAction(0, name = textModeLabel(0))
            // Mode 3 is offered only where the system dark theme is supported.
            if (AppFlags.supportsSystemDarkTheme) menuAction(3, R.string.summary_follow_wallpaper)
            menuAction(2, name = textModeLabel(2))
            menuAction(1, name = textModeLabel(1))

            select(previousMode)

            checkboxAction(-1,
                nameRes = R.string.summary_theme_black,
                descriptionRes = R.string.description_theme_black)
            if (useBlackAsDarkTheme) select(-1)

            onConfirm { result ->
                val newBlackAsDarkTheme = result.contains(-1)
                if (newBlackAsDarkTheme != useBlackAsDarkTheme) {
                    useBlackAsDarkTheme = newBlackAsDarkTheme
                    // Recreation happens only when the activity is still alive and in night mode.
                    reference.get()?.let {
                        if (isNightMode(it)) {
                            host.launch { host.homeScreen.actions.dispatch(ThemeUpdateAction.RECREATE_HOME_ACTIVITY) }
                            it.recreate()
                        }
                    }
                }
                // Throws NoSuchElementException if no mode is selected.
                val newMode = result.first { it != -1 }
                if (previousMode != newMode) {
                    prefs.edit {
                        putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newMode)
                    }

                    // Runs after the edit, because updateNightMode reads the stored mode.
                    updateNightMode()
                }
            }
        }
        host.dialogManager.show(model)
    }

    fun updateTextColorMode() {
        val previousMode = darkTextMode

        val model = DialogBuilder<Int>(host) {
            setTitle(R.string.PATTERN_dialog_dark_explanation_title)

            for (mode in listOf(0, 1, 2)) {
                menuAction(mode, name = backgroundModeLabel(mode))
            }

            select(previousMode)

            onConfirm { result ->
                require(result.size == 1)
                // Taken before updateDarkText, so a flip in the derived value can be detected.
                val previousDarkBackground = isDarkBackground
                val newTextMode = result.first()
                if (previousMode != newTextMode) {
                    updateDarkText(newTextMode)
                    prefs.edit {
                        putInt("dralalio.launcher.key.DARK_TEXT_MODE", newTextMode)
                        }
                    // The home activity is rebuilt only when the result flips; with dark wallpaper
                    // text, moving from mode 0 to 2 keeps it true and does nothing.
                    if (previousDarkBackground != isDarkBackground) host.launch { host.homeScreen.actions.dispatch(ThemeUpdateAction.RECREATE_HOME_ACTIVITY) }
                }
            }
        }
        host.dialogManager.show(model)
    }
}
