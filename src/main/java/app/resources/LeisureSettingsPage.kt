/*
 * Settings section for the LEISURE category, backed by the preferences settings store. Updated
 * items are saved and the dialog adapter is then refreshed, while opening launch settings
 * dispatches a router action and reports it as handled.
 */
package app.resources

import dralalio.launcher.core.LauncherCore

class LeisureSettingsPage(core: LauncherCore) : SettingsSection(
    core,
    SettingsCategory.LEISURE,
    core.dependencies.preferences.settingsStore,
    true
) {

    override fun updateItems(items: List<BaseWidgetItem>) {
        core.dependencies.preferences.saveItems(items)
        core.dialogs.refreshAdapter()
    }

    override fun openLaunchSettings(): Boolean {
        core.navigator.router.dispatch(LauncherAction.LAUNCH_SETTINGS)
        return true
    }
}
