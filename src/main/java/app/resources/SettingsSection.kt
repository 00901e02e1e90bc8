package app.resources

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.settings.SettingsStore

enum class SettingsCategory { LEISURE }

/**
 * A section of settings that picks launcher items of one [category], kept in [store].
 */
abstract class SettingsSection(
    val core: LauncherCore,
    val category: SettingsCategory,
    val store: SettingsStore,
    val visible: Boolean
) {
    /** The user picked [items] for this section. */
    abstract fun updateItems(items: List<BaseWidgetItem>)

    /** Opens the launcher's settings; true when it did. */
    abstract fun openLaunchSettings(): Boolean

    /**
     * The section's rows: each installed app with a switch, on for the apps picked before, where a
     * toggle picks or drops the app; then the row that opens the launcher's settings.
     */
    fun createItems(): List<ItemDiffTarget> {
        val picked = core.dependencies.preferences.loadPackages()
        val rows = ArrayList<ToggleListItem>()
        val callback = object : Callback<Boolean> {
            override fun onCheckedChanged(id: Long, value: Boolean) {
                updateItems(rows.filter { it.isChecked() }.map { it.item })
            }
        }
        core.itemRegistry.installedApps().mapTo(rows) {
            ToggleListItem(core, it, callback, it.packageName() in picked, span = false, visible = visible)
        }
        return rows + LaunchSettingsItem(this)
    }

    /** A section's last row: a tap opens the launcher's settings. */
    private class LaunchSettingsItem(private val section: SettingsSection) : ItemDiffTarget(section.core, ItemAdapter.TITLED) {
        override fun bind(holder: ItemAdapter.ItemViewHolder) {
            val titled = holder as ItemAdapter.TitledViewHolder
            titled.titleView().setText(R.string.open_settings)
            titled.subtitleView().visibility = View.GONE
            holder.itemView.setOnClickListener { section.openLaunchSettings() }
        }
    }
}
