package app.resources

import dralalio.launcher.core.LauncherActivity

class LeisureSettingsPage(activity: LauncherActivity) : SettingsSection(
    activity,
    SettingsCategory.LEISURE,
    activity.dependencies.preferences.settingsStore,
    true
) {

    override fun updateItems(items: List<BaseWidgetItem>) {
        // Items are saved before the dialogs refresh, so the refresh comes after the store update.
        activity.dependencies.preferences.saveItems(items)
        activity.dialogs.refreshAdapter()
    }

    override fun openLaunchSettings(): Boolean {
        activity.navigator.router.dispatch(LauncherAction.LAUNCH_SETTINGS)
        return true
    }
}
