package app.resources

import common.ListItems
import android.content.ClipData
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarConfig
import java.util.concurrent.atomic.AtomicLong

/**
 * A row of the home list that shows an app, widget or shortcut [item].
 */
abstract class ListItem(
    private val core: LauncherCore,
    viewType: Int,
    val item: BaseWidgetItem,
    private val id: Long,
    private val scrollbarConfig: ScrollbarConfig
) : ItemDiffTarget(core, viewType) {

    val entry: BaseWidgetItem get() = item

    fun adapter(): ListItems = core.dialogs.adapter
    fun itemId(): Long = id
    fun host(): LauncherCore = core
    fun context(): Context = core.context

    override fun scrollbarConfig(): ScrollbarConfig = scrollbarConfig

    override fun areItemsTheSame(other: ItemDiffTarget): Boolean = other is ListItem && other.id == id

    final override fun bind(holder: ItemAdapter.ItemViewHolder) = bind(holder as ListItems.Item)

    open fun bind(holder: ListItems.Item) = bindView(holder)

    /** Shows the item's app as the platform gives it for its package and user: its icon and label. */
    open fun bindView(holder: ListItems.Item) {
        val packageManager = context().packageManager
        val user = item.id.user ?: Process.myUserHandle()
        val app = try {
            context().getSystemService(LauncherApps::class.java).getApplicationInfo(item.packageName(), 0, user)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        holder.view.findViewById<ImageView>(R.id.icon).setImageDrawable(app?.let { packageManager.getUserBadgedIcon(it.loadIcon(packageManager), user) })
        holder.view.findViewById<TextView>(R.id.title).text = app?.loadLabel(packageManager) ?: item.packageName()
    }

    open fun onItemClick(holder: ListItems.Item, view: View) {}
}

/** A row with a switch. */
interface Checkable {
    fun isChecked(): Boolean
    fun setChecked(value: Boolean)
    fun bindView(holder: ListItems.ToggleViewHolder)
}

/**
 * An app, widget or shortcut of the launcher, known by [id] (its package and user), [span] cells
 * wide.
 */
open class BaseWidgetItem(val scope: LauncherCore, val id: ItemId, span: SpanSpec) {
    /** Where the item is stored: its row id in the launcher's database. */
    data class ItemInfo(var id: Long)

    var span: SpanSpec = span
        private set
    var iconStyle: IconStyle = IconStyle(scope.context, null, 0, 0)
        private set
    private var scrollbarConfig = ScrollbarConfig.default()
    val itemInfo = ItemInfo(-1)
    val launcher: ItemInfo get() = itemInfo
    val context: Context get() = scope.context

    val key: ItemId get() = id

    fun packageName(): String = id.packageName

    /** The user's serial number; 0 for the device's main user. */
    fun userId(): Int = id.user?.let { scope.users.serialOf(it).toInt() } ?: 0

    /** Its place among the home's items. */
    var index = 0

    open val isWidthResizable: Boolean = false
    open val isHeightResizable: Boolean = false
    open val isSizeable: Boolean = false

    private val optionsListeners = HashMap<Int, (View, BaseWidgetItem) -> Unit>()

    open fun scrollbarConfig(): ScrollbarConfig = scrollbarConfig

    open fun isDraggable(): Boolean = false

    /**
     * Sets the item's cell span, icon style and scrollbar placement; the other values are the
     * defaults of items that aren't grouped.
     */
    fun setSpan(spanX: Int, spanY: Int, iconStyle: IconStyle, group: String?, groupIndex: Int,
                scrollbar: ScrollbarConfig, offsetX: Int, offsetY: Int) {
        span = SpanSpec(spanX, spanY)
        this.iconStyle = iconStyle
        scrollbarConfig = scrollbar
    }

    /** Runs [listener] when the item's option [id] is picked. */
    fun addOptionsClickListener(id: Int, listener: (View, BaseWidgetItem) -> Unit) {
        optionsListeners[id] = listener
    }

    fun onOptionClicked(id: Int, view: View) {
        optionsListeners[id]?.invoke(view, this)
    }

    open fun bindOptionsButton(launcher: LauncherCore) {}

    open fun onRestoreWidget(launcher: LauncherCore, widget: View, target: ItemDiffTarget, arguments: Bundle?) {}

    open fun createIconDrawable(): Drawable? = iconStyle.icon
}

typealias ItemId = NotificationKey

object ItemIds {
    /** A stable list id for the item: it follows its package and user. */
    fun idOf(item: BaseWidgetItem): Long = item.id.hashCode().toLong()
}

class ItemKeyGenerator {
    private val next = AtomicLong(1)

    fun nextKey(): Long = next.getAndIncrement()

    companion object {
        val instance = ItemKeyGenerator()
    }
}

/** A list entry that holds a launcher item. */
interface WidgetEntry {
    fun getItem(): BaseWidgetItem
}

object DragHelper {
    /** Starts dragging [item] with [view] as its shadow. */
    fun start(core: LauncherCore, view: View, item: BaseWidgetItem): Boolean =
        view.startDragAndDrop(ClipData.newPlainText(core.context.packageName, item.id.packageName),
            View.DragShadowBuilder(view), item, View.DRAG_FLAG_GLOBAL)
}

/** Empty space in the list. */
class SpacerItem(core: LauncherCore) : ItemDiffTarget(core, VIEW_TYPE) {
    companion object {
        const val VIEW_TYPE = 0
    }
}

/** The holder shown at a list position, if any. */
fun interface ItemProvider {
    fun getItem(position: Int): ItemAdapter.ItemViewHolder?
}
