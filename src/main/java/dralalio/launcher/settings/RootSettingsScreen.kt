package dralalio.launcher.settings

import android.content.Intent
import app.resources.BaseSettingsScreen
import app.resources.SettingsEntry
import app.resources.SettingsPage
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** The launcher's settings: notification dots, fonts, and search from home and custom fonts for Pro. */
class RootSettingsScreen(core: LauncherCore) : BaseSettingsScreen(core, KEY) {
    private val store = SettingsStore(prefs)

    override val title: String get() = context.getString(R.string.settings)

    override fun buildPreference(settings: SettingsPage.Builder): SettingsPage {
        val dots = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.NOTIFICATION_DOTS", R.string.notification_dots)
        val search = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.HOME_SEARCH", R.string.home_search)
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
        return settings.add(dots).add(search).add(font).add(customFont).build()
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
