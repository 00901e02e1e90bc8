package common

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.view.View
import android.widget.TextView
import app.resources.BaseWidgetItem
import app.resources.Logger
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.widget.ResizableWidgetItem

/** A package as installed for one user. */
data class PackageUser(val packageName: String, val user: UserHandle)

/** A widget provider: its component, and the package and user it belongs to. */
data class AppIdentity(val packageUser: PackageUser, val provider: ComponentName, val user: UserHandle)

/** Where a new widget goes. */
interface DropTarget {
    /** Whether the widget's place is chosen by the user before it is added. */
    fun isPersistable(): Boolean

    /** Takes the bound widget [appWidgetId]; false when it can't, and the id is then released. */
    suspend fun addWidget(appWidgetId: Int, info: AppWidgetProviderInfo?): Boolean
}

/** Changes to the home's items, applied together by commit. */
class ItemChangeSet(private val core: LauncherCore) {
    private val removed = ArrayList<BaseWidgetItem.ItemInfo>()

    fun remove(item: BaseWidgetItem.ItemInfo) {
        removed += item
    }

    fun commit() {
        val settings = core.prefs.homeSettings
        if (settings.homeItem?.launcher in removed) settings.homeItem = null
        removed.clear()
        core.ui.homeView.refresh()
    }
}

/** A row that may be resized. */
interface ResizableItem {
    val itemType: WidgetType
    val maxSpan: Int
    val isResizable: Boolean
    val widgetData: ResizableWidgetItem
    val span: Int
}

enum class WidgetType { WIDGET }

/** Told when a widget row is tapped. */
fun interface WidgetCallbacks {
    fun onWidgetClicked(view: View)
}

/**
 * A row of the widget grid: a title with its badge icon, and a state line.
 */
open class BaseWidgetHolder(
    val launcher: LauncherCore?,
    private val callbacks: WidgetCallbacks?,
    view: View,
    @Suppress("UNUSED_PARAMETER") attach: Boolean
) : ListItems.Item(view) {
    private val badge: TextView = view.findViewById(R.id.badge)

    init {
        view.setOnClickListener { callbacks?.onWidgetClicked(it) }
    }

    fun setBadge(title: CharSequence?, icon: Drawable?) {
        badge.text = title
        badge.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }

    fun setState(text: CharSequence?, icon: Drawable?) = setBadge(text, icon)
}

object IntentUtils {
    fun logError(error: Throwable) = Logger.report(error, null)
}

fun reportError(error: Throwable) = app.resources.reportError(error)
