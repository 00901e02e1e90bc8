package dralalio.launcher.shortcut

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.os.Process
import android.view.View
import app.resources.BaseWidgetItem
import app.resources.ItemAdapter
import app.resources.ItemDiffTarget
import app.resources.LauncherAction
import app.resources.NotificationKey
import app.resources.SpanSpec
import common.ShortcutRepository
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** Apps' icons by package. */
class IconProvider(private val context: Context) {
    fun getIcon(packageName: String): Drawable? = try {
        context.packageManager.getApplicationIcon(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

/** A stored shortcut as a launcher item of its app. */
class ShortcutEntry(launcher: LauncherCore, val shortcut: ShortcutRecord, val icon: Drawable?) :
    BaseWidgetItem(launcher, NotificationKey(shortcut.packageName, Process.myUserHandle()), SpanSpec(shortcut.span, 1))

/** A shortcut an app publishes, as a launcher item of its app and user. */
class PublishedShortcut(launcher: LauncherCore, val info: ShortcutInfo) :
    BaseWidgetItem(launcher, NotificationKey(info.`package`, info.userHandle), SpanSpec(1, 1))

/**
 * The shortcuts as launcher items: those the apps publish (dynamic, manifest and pinned) for each
 * profile, in the platform's order, then the launcher's own stored ones.
 */
class ShortcutDataSource(private val launcher: LauncherCore) {
    fun listItems(iconProvider: IconProvider): List<BaseWidgetItem> {
        val apps = launcher.context.getSystemService(LauncherApps::class.java)
        val query = LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        // Only the default home may read the apps' shortcuts.
        val published = if (!apps.hasShortcutHostPermission()) emptyList() else launcher.users.users.flatMap { user ->
            apps.getShortcuts(query, user).orEmpty().map { PublishedShortcut(launcher, it) }
        }
        return published + launcher.database.shortcutDao.listAllShortcuts().map { ShortcutEntry(launcher, it, iconProvider.getIcon(it.packageName)) }
    }
}

/** An app's header above its shortcuts: its label and icon. */
class AppHeaderItem(
    launcher: LauncherCore,
    packageManager: PackageManager,
    applicationInfo: ApplicationInfo,
    private val key: NotificationKey,
    @Suppress("UNUSED_PARAMETER") repository: ShortcutRepository,
    iconProvider: IconProvider
) : ItemDiffTarget(launcher, ItemAdapter.TITLED) {
    private val label = applicationInfo.loadLabel(packageManager).toString()
    private val icon = iconProvider.getIcon(key.packageName)

    fun getLabel(): String = label

    fun getId(): Long = key.hashCode().toLong()

    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        val titled = holder as ItemAdapter.TitledViewHolder
        titled.titleView().text = label
        titled.titleView().setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        titled.subtitleView().visibility = View.GONE
    }
}

/** A shortcut's row under its app's header ([headerId]): its label, or for the launcher's own actions their word. */
class ShortcutItem(launcher: LauncherCore, val item: BaseWidgetItem, val headerId: Long) : ItemDiffTarget(launcher, ItemAdapter.TITLED) {
    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        val titled = holder as ItemAdapter.TitledViewHolder
        titled.titleView().text = when (item) {
            is PublishedShortcut -> item.info.shortLabel
            is ShortcutEntry -> ACTION_LABELS[item.shortcut.shortcutId]?.let { context.getText(it) } ?: item.shortcut.shortcutId
            else -> item.id.packageName
        }
        titled.subtitleView().visibility = View.GONE
    }

    private companion object {
        val ACTION_LABELS = mapOf(LauncherAction.LAUNCH_SETTINGS.name to R.string.settings)
    }
}
