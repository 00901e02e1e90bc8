package app.resources

import android.appwidget.AppWidgetManager
import android.graphics.Rect
import android.os.Bundle
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.widget.ResizableWidgetItem
import dralalio.launcher.widget.WidgetState

/**
 * Puts widgets on home for the app list: new ones through the widget manager, restored ones
 * in place of their old id.
 */
class WidgetHost(private val core: LauncherCore) {

    /** Adds [frame]'s widget, sized [size], with [options] for its provider. */
    fun addWidget(frame: WidgetFrame, size: Rect, options: Bundle) {
        val provider = core.widgetHost.findProviderInfo(frame.owner) ?: return
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, size.width())
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, size.height())
        core.widgetHost.requestCreateWidget(provider, core.homeWidgetSlot, options = options,
            activity = core.activityHolder.activity)
    }

    /**
     * Shows [frame]'s widget again, for the id in [widgetId] (EXTRA_APPWIDGET_ID): marked restored,
     * so it gets a fresh id and is bound again when it is shown.
     */
    fun restoreWidget(frame: WidgetFrame, size: Rect, widgetId: Bundle) {
        val id = widgetId.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val owner = frame.owner
        val state = WidgetState(id, owner.provider.packageName, core.users.serialOf(owner.user), 1, 1, owner,
            100, (size.height() / DisplayUtils.getDensity(core.context)).toInt(), RESTORED, 0,
            frame.iconStyle ?: IconStyle(core.context, null, 0, 0))
        core.prefs.homeSettings.homeItem = ResizableWidgetItem(core, state)
        core.ui.homeView.refresh()
    }

    companion object {
        /** ResizableWidgetItem's flag for a widget whose id is from before a restore. */
        const val RESTORED = 1
    }
}

/** Shows the stored home widget again when the launcher starts. */
class WidgetInitializer(core: LauncherCore, @Suppress("UNUSED_PARAMETER") host: WidgetHost) {
    init {
        val table = core.database.widgetDao
        table.getAllItems().lastOrNull()?.let { entry ->
            val info = AppWidgetManager.getInstance(core.context).getAppWidgetInfo(entry.widgetId)
            if (info != null) {
                val row = table.read(entry.id)
                val owner = common.AppIdentity(common.PackageUser(entry.packageName, info.profile), info.provider, info.profile)
                val state = WidgetState(entry.widgetId, entry.packageName, core.users.serialOf(info.profile), entry.span, 1,
                    owner, row["width_percent"]!!.toInt(), row["height"]!!.toInt(), row["flags"]!!.toInt(),
                    row["alignment"]!!.toInt(), IconStyle(core.context, null, 0, 0))
                val item = ResizableWidgetItem(core, state)
                item.itemInfo.id = entry.id
                item.readProviderInfo(info)
                core.prefs.homeSettings.homeItem = item
            }
        }
    }
}
