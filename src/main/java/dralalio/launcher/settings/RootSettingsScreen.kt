/*
 * Builds the root settings page as an ordered list of entries, each made from the shared
 * SettingsStore with a key and title, and wires tap or switch behaviour into it. Plain rows run a
 * block on tap; the widgets, shortcuts and leisure rows hand a new screen to the core's dialogs
 * and then close the settings host. The custom font row starts a document picker whose result
 * comes back to the hosting activity under IMPORT_FONT.
 */
package dralalio.launcher.settings

import android.content.Intent
import android.os.Process
import android.view.View
import app.resources.BaseLauncherItem
import app.resources.BaseSettingsScreen
import app.resources.BaseWidgetItem
import app.resources.LeisureSettingsPage
import app.resources.NotificationKey
import app.resources.SectionScreen
import app.resources.SpanSpec
import app.resources.SettingsEntry
import app.resources.SettingsPage
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.shortcut.ShortcutPreviewScreen
import dralalio.launcher.widget.SecondaryWidgetPreviewScreen

/**
 * The launcher's settings: notification dots, fonts, and search from home and custom fonts for Pro;
 * the theme and wallpaper, the weather, and the home screens that add widgets, shortcuts and
 * leisure apps.
 */
class RootSettingsScreen(core: LauncherCore) : BaseSettingsScreen(core, KEY) {
    private val store = SettingsStore(prefs)

    override val title: String get() = context.getString(R.string.settings)

    /**
     * Entries are created up front and then added in a fixed order, which is the order they are
     * shown in.
     */
    override fun buildPreference(settings: SettingsPage.Builder): SettingsPage {
        val dots = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.NOTIFICATION_DOTS", R.string.notification_dots)
        val search = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.HOME_SEARCH", R.string.home_search)
        // The search switch and the custom font row are passed to the base class's Pro helpers
        // together with their title and a Pro-only message; only the row version takes a block to
        // run.
        onCheckedChangeRequirePro(search.switch, R.string.home_search, R.string.home_search_pro)
        val font = entry(SettingsEntry.Type.ITEM, "font", R.string.font_picker_title)
        font.item.setOnClickListener { _, _ ->
            core.fontManager.openFontPicker(core)
            true
        }
        val customFont = entry(SettingsEntry.Type.ITEM, "custom_font", R.string.title_custom_font)
        bindRequirePro(customFont.item, R.string.title_custom_font, R.string.custom_font_pro) {
            core.activityHolder().runOnActivity { activity ->
                activity.get()?.startActivityForResult(
                    Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), IMPORT_FONT)
            }
        }
        val darkTheme = action("dark_theme", R.string.dialog_background_title) {
            core.activityHolder().runOnActivity { core.theming.openBackgroundColorModeDialog(it) }
        }
        val textColour = action("text_colour", R.string.PATTERN_dialog_dark_explanation_title) { core.theming.updateTextColorMode() }
        // The cast assumes the value the row's click passes is a View; anything else throws
        // ClassCastException.
        val wallpaper = action("wallpaper", R.string.wallpaper) { core.theming.openWallpaperPicker(it as View) }
        val weather = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.WEATHER_ENABLED", R.string.weather)
        val units = action("weather_units", R.string.weather_units) { core.weatherManager.showUnitsDialog() }
        val location = action("weather_location", R.string.weather_location) { core.weatherManager.showLocationPrompt() }
        val widgets = action("widgets", R.string.widgets) {
            // A 1×1 item keyed to the launcher's own package and the current user, given to the
            // preview screen together with every installed widget provider.
            val launcher = BaseWidgetItem(core, NotificationKey(context.packageName, Process.myUserHandle()), SpanSpec(1, 1))
            showOnHome(SecondaryWidgetPreviewScreen(core, launcher, core.widgetHost.installedProvidersAll))
        }
        val shortcuts = action("shortcuts", R.string.shortcuts) { showOnHome(ShortcutPreviewScreen(core)) }
        val leisure = action("leisure", R.string.leisure_apps) { showOnHome(SectionScreen(core, LeisureSettingsPage(core))) }
        return settings.add(dots).add(search).add(font).add(customFont).add(darkTheme).add(textColour).add(wallpaper)
            .add(weather).add(units).add(location).add(widgets).add(shortcuts).add(leisure).build()
    }

    /** A row that runs [block] with the row's view when it is tapped. */
    private fun action(key: String, titleRes: Int, block: (Any?) -> Unit) =
        entry(SettingsEntry.Type.ITEM, key, titleRes).also {
            it.item.setOnClickListener { _, holder ->
                block(holder)
                true
            }
        }

    /** Shows [screen] on the home list, and closes the settings so the home shows it. */
    private fun showOnHome(screen: BaseLauncherItem) {
        // The screen is handed to the dialogs before the host finishes.
        core.dialogs.transitionTo(screen)
        finishHost()
    }

    private fun entry(type: SettingsEntry.Type, key: String, titleRes: Int) =
        createPreference(store, type).also {
            it.key = key
            it.titleRes = titleRes
        }

    companion object {
        const val KEY = "root"

        /** The request FontManager takes the picked font file from. */
        const val IMPORT_FONT = 5404
    }
}
