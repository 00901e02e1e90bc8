/*
 * Builds a resizable widget row for the list and binds its data into a widget host holder. Its
 * equality checks use the data, the top padding and the alignment so the list can tell when a row
 * must be bound again.
 */
package dralalio.launcher.widget

import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarConfig
import app.resources.ItemDiffTarget
import app.resources.ListItem
import common.ListItems
import common.ResizableItem
import common.WidgetType

class WidgetItem(launcher: LauncherCore, widgetData: ResizableWidgetItem, topPaddingOffset : Int) : ListItem( launcher, ListItems.WIDGET, widgetData, 25769803779L,
     ScrollbarConfig.default()), ResizableItem {
    override val itemType = WidgetType.WIDGET
    override var maxSpan: Int = 0
        private set
    override val isResizable: Boolean = true
    override val widgetData: ResizableWidgetItem = widgetData
    /**
     * Adds the caller's offset to the tile padding dimension; for example, an offset of 10 and a
     * dimension of 8 gives 18 pixels.
     */
    private val topPadding : Int = topPaddingOffset + context.resources.getDimensionPixelOffset(R.dimen.widget_tile_padding)
    /**
     * Nothing here sets span or maxSpan, so both stay 0.
     */
    override var span: Int = 0; get() = field
        private set

    /** The alignment the row was made with: a row made after a change differs in content, so it is bound again. */
    private val alignment = widgetData.alignment

    /**
     * Rows whose alignment differs are treated as changed even when the base comparison says they
     * match.
     */
    override fun areContentsTheSame(other: ItemDiffTarget): Boolean =
        super.areContentsTheSame(other) && other is WidgetItem && other.alignment == alignment

    /**
     * The same object matches at once; otherwise require throws IllegalArgumentException if other
     * is not a WidgetItem.
     */
    override fun areItemsTheSame(other: ItemDiffTarget): Boolean {
        return super.areItemsTheSame(other) && (this === other || run {
            require(
                other is WidgetItem
            )
            widgetData == other.widgetData && topPadding == other.topPadding
        })
    }

    override fun bindView(holder: ListItems.Item) {
        // Changes only the top padding and keeps the other sides; the holder must be a
        // WidgetHostViewHolder, or the cast throws ClassCastException.
        if (holder.view.paddingTop != topPadding)
              holder.view.setPadding(holder.view.paddingLeft, topPadding, holder.view.paddingRight, holder.view.paddingBottom)
        (holder as WidgetHostViewHolder).bind(widgetData)
    }

    override fun toString(): String {
        return "Gg7uyxipW8cG(Og7uyxipWuAqdn0KbZ4=" + widgetData + ")"
    }

}
