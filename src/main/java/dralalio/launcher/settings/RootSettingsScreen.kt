package dralalio.launcher.settings

import app.resources.BaseSettingsScreen
import app.resources.SettingsEntry
import app.resources.SettingsPage
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** The launcher's settings: notification dots, and search from home for Pro. */
class RootSettingsScreen(core: LauncherCore) : BaseSettingsScreen(core, KEY) {
    private val store = SettingsStore(prefs)

    override val title: String get() = context.getString(R.string.settings)

    override fun buildPreference(settings: SettingsPage.Builder): SettingsPage {
        val dots = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.NOTIFICATION_DOTS", R.string.notification_dots)
        val search = entry(SettingsEntry.Type.SWITCH, "dralalio.launcher.key.HOME_SEARCH", R.string.home_search)
        onCheckedChangeRequirePro(search.switch, R.string.home_search, R.string.home_search_pro)
        return settings.add(dots).add(search).build()
    }

    private fun entry(type: SettingsEntry.Type, key: String, titleRes: Int) =
        createPreference(store, type).also {
            it.key = key
            it.titleRes = titleRes
        }

    companion object {
        const val KEY = "root"
    }
}
