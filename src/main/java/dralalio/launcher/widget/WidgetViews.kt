package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.view.View
import android.widget.FrameLayout
import app.resources.BaseWidgetItem
import app.resources.IconStyle
import app.resources.ItemAdapter
import app.resources.ItemDiffTarget
import common.ListItems
import common.AppIdentity
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.DialogBuilder

/** A widget's view on home, shown in a [SectionHostView]. */
@SuppressLint("ViewConstructor")
open class LauncherAppWidgetHostView(launcher: LauncherCore) : AppWidgetHostView(launcher.context) {
    var holder: SectionHostView? = null
        private set

    fun setWidgetViewHolder(holder: SectionHostView) {
        this.holder = holder
    }

    /** Drops what the widget showed; it shows its default view until it sends new content. */
    fun reset() {
        removeAllViews()
        updateAppWidget(null)
    }

    /** The host now listens: a view that waited for it has its holder build the real one. */
    fun startOnResume() {
        holder?.refresh()
    }
}

/** Stands in for a widget until the host listens: only its frame shows. */
typealias DeferredAppWidgetHostView = DeferredWidgetFrame

/** Stands in for a widget that can't be bound yet. */
@SuppressLint("ViewConstructor")
class PendingWidgetHostView(launcher: LauncherCore) : LauncherAppWidgetHostView(launcher) {
    init {
        setBackgroundResource(R.drawable.rounded_frame)
    }
}

/** A stored home widget: its id, provider, user serial, span, size and style. */
data class WidgetState(
    val widgetId: Int,
    val packageName: String,
    val user: Long,
    val spanX: Int,
    val spanY: Int,
    val frameOwner: AppIdentity,
    val widthPercent: Int,
    val scale: Int,
    val flags: Int,
    val alignment: Int,
    val iconStyle: IconStyle
)

/** The home list's row for a widget: it hosts the widget's view. */
class WidgetHostViewHolder(private val adapter: ItemAdapter, view: FrameLayout) : ListItems.Item(view) {
    private val section = SectionHostView(adapter.core, adapter, view)

    /** Shows [item]'s widget; a long press on the row opens its options. */
    fun bind(item: ResizableWidgetItem) {
        WidgetViewBinder.bind(adapter.core, item)
        itemView.setOnLongClickListener {
            item.onOptionClicked(R.id.menu_widget_options, it)
            true
        }
        section.setSection(item)
    }
}

object WidgetViewBinder {
    /** Wires [item]'s options button, so its options open from [launcher]'s menu. */
    fun bind(launcher: LauncherCore, item: BaseWidgetItem) = item.bindOptionsButton(launcher)
}

/** A provider's entry in the widget previews: its label; a tap adds the widget to home. */
class WidgetPreviewItem(private val launcher: LauncherCore, val screen: SecondaryWidgetPreviewScreen, val info: AppWidgetProviderInfo) :
    ItemDiffTarget(launcher, ItemAdapter.TITLED) {

    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        val titled = holder as ItemAdapter.TitledViewHolder
        titled.titleView().text = info.loadLabel(launcher.context.packageManager)
        titled.subtitleView().visibility = View.GONE
        holder.itemView.setOnClickListener {
            launcher.widgetHost.requestCreateWidget(info, launcher.homeWidgetSlot, activity = launcher.activityHolder.activity)
        }
    }

    override fun areItemsTheSame(other: ItemDiffTarget) = other is WidgetPreviewItem && other.info.provider == info.provider
}

/** The variant that survives a provider query failing, as the binder can on many profiles. */
class ScreenshotSaver(core: LauncherCore) : WidgetManager(core) {
    override fun getInstalledProviders(user: common.PackageUser?): List<AppWidgetProviderInfo> = try {
        super.getInstalledProviders(user)
    } catch (e: RuntimeException) {
        app.resources.Logger.log(e)
        emptyList()
    }
}

/** A cell of the home grid. */
data class CellRef(val index: Int) {
    companion object {
        fun create(index: Int) = CellRef(index)
    }
}

/** The home grid's cells and what each holds. */
class Tiles {
    private val cells = HashMap<CellRef, common.DropTarget>()

    /** Puts [target] in [cell]; false when the cell is taken. */
    fun setTile(cell: CellRef, target: common.DropTarget): Boolean = cells.putIfAbsent(cell, target) == null
}

object Analytics {
    /** Counts the widgets the user created. */
    fun onWidgetCreated(prefs: app.resources.AnalyticsTracker, context: android.content.Context, info: AppWidgetProviderInfo) {
        val created = prefs.preferences.getInt("dralalio.launcher.key.WIDGETS_CREATED", 0)
        prefs.preferences.edit().putInt("dralalio.launcher.key.WIDGETS_CREATED", created + 1).apply()
    }
}

/** The home's widget menu: it removes the widget, or aligns it to the start or the end. */
class OptionsMenu(private val launcher: LauncherCore) {
    fun show(item: BaseWidgetItem) {
        val widget = item as? ResizableWidgetItem ?: return
        launcher.dialogManager.show(DialogBuilder<Int>(launcher) {
            setTitle(R.string.widget_options)
            menuAction(REMOVE, R.string.remove_widget)
            // The alignments ResizableWidgetItem sizes the widget for: 0 the start, 1 the end.
            menuAction(0, R.string.align_start)
            menuAction(1, R.string.align_end)
            select(widget.alignment)
            onConfirm { chosen ->
                when (val choice = chosen.first()) {
                    REMOVE -> launcher.widgetHost.removeWidget(widget)
                    else -> launcher.widgetHost.updateHomeWidgetAlignment(choice)
                }
            }
        })
    }

    private companion object {
        const val REMOVE = -1
    }
}

/** Sizes of the home's parts. */
class UiState(private val launcher: LauncherCore) {
    fun headerHeight(): Int = launcher.gridState.topSectionHeight
}

/** The home's views. */
class HomeUi(private val launcher: LauncherCore) {
    val homeView = HomeView()

    inner class HomeView {
        /** Shows the home's items as they are now. */
        fun refresh() {
            val home = launcher.gestures.screen as? app.resources.HomeScreenState ?: return
            home.reload()
            launcher.dialogs.addItems(home.getItemList(), true)
        }
    }
}
