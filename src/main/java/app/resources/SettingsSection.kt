package app.resources

import dralalio.launcher.core.LauncherActivity
import dralalio.launcher.settings.SettingsStore

enum class SettingsCategory { LEISURE }

/**
 * A section of settings that picks launcher items of one [category], kept in [store].
 */
abstract class SettingsSection(
    val activity: LauncherActivity,
    val category: SettingsCategory,
    val store: SettingsStore,
    val visible: Boolean
) {
    /** The user picked [items] for this section. */
    abstract fun updateItems(items: List<BaseWidgetItem>)

    /** Opens the launcher's settings; true when it did. */
    abstract fun openLaunchSettings(): Boolean
}
