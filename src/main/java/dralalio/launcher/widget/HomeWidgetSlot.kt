package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.resources.IconStyle
import common.AppIdentity
import common.DropTarget
import common.PackageUser
import dralalio.launcher.core.LauncherCore

/**
 * The home screen's widget: a widget added here is stored, then shown on home in place of the
 * one before.
 */
class HomeWidgetSlot(private val launcher: LauncherCore) : DropTarget {
    override fun isPersistable(): Boolean = false

    override suspend fun addWidget(appWidgetId: Int, info: AppWidgetProviderInfo?): Boolean {
        info ?: return false
        val user = info.profile
        val packageName = info.provider.packageName
        // The widget it replaces goes, its row and its id with it.
        (launcher.prefs.homeSettings.homeItem as? ResizableWidgetItem)?.let { launcher.widgetHost.removeWidget(it) }
        val table = launcher.database.widgetDao
        val id = table.insert(WidgetEntry(0, appWidgetId, packageName, 0, table.getAllItems().size, 1))
        val state = WidgetState(appWidgetId, packageName, launcher.users.serialOf(user), 1, 1,
            AppIdentity(PackageUser(packageName, user), info.provider, user), 100, 0, 0, 0,
            IconStyle(launcher.context, null, 0, 0))
        val item = ResizableWidgetItem(launcher, state)
        item.itemInfo.id = id
        table.updateProvider(item, info)
        item.readProviderInfo(info)
        launcher.prefs.homeSettings.homeItem = item
        launcher.ui.homeView.refresh()
        return true
    }
}
