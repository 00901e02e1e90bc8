package dralalio.launcher.shortcut

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Process
import android.view.View
import app.resources.BaseWidgetItem
import app.resources.ItemAdapter
import app.resources.ItemDiffTarget
import app.resources.NotificationKey
import app.resources.SpanSpec
import common.ShortcutRepository
import dralalio.launcher.core.Launcher

/** Apps' icons by package. */
class IconProvider(private val context: Context) {
    fun getIcon(packageName: String): Drawable? = try {
        context.packageManager.getApplicationIcon(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

/** A stored shortcut as a launcher item of its app. */
class ShortcutEntry(launcher: Launcher, val shortcut: ScrollbarController, val icon: Drawable?) :
    BaseWidgetItem(launcher, NotificationKey(shortcut.packageName, Process.myUserHandle()), SpanSpec(shortcut.span, 1))

/** The stored shortcuts, as launcher items. */
class ShortcutDataSource(private val launcher: Launcher) {
    fun listItems(iconProvider: IconProvider): List<BaseWidgetItem> =
        launcher.database.shortcutDao.listAllShortcuts().map { ShortcutEntry(launcher, it, iconProvider.getIcon(it.packageName)) }
}

/** An app's header above its shortcuts: its label and icon. */
class AppHeaderItem(
    launcher: Launcher,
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

/** A shortcut's row under its app's header ([headerId]). */
class ShortcutItem(launcher: Launcher, val item: BaseWidgetItem, val headerId: Long) : ItemDiffTarget(launcher, ItemAdapter.TITLED) {
    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        val titled = holder as ItemAdapter.TitledViewHolder
        titled.titleView().text = (item as? ShortcutEntry)?.shortcut?.shortcutId ?: item.id.packageName
        titled.subtitleView().visibility = View.GONE
    }
}
