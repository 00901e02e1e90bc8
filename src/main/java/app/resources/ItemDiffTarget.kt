/*
 * Base state for an adapter row: a key for diffing, a view type and a flag word whose bits mark
 * the row active or expanded. The flag setters change one bit each, updateVisibility turns the
 * active bit into view visibility and binding, and areContentsTheSame compares flags and view
 * type, so a flag change counts as a content change.
 */
package app.resources

import android.content.Context
import android.view.View
import app.resources.ItemAdapter.ItemViewHolder
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarConfig

/**
 * Identity for diffing is itemKey alone. equals and hashCode ignore view type and flags, so an
 * entry that moves or changes state still matches; areContentsTheSame tells whether its
 * content changed.
 */
abstract class ItemDiffTarget(val owner: LauncherCore, viewType: Int, itemKey: Long = ItemKeyGenerator.instance.nextKey()) {

    protected val context: Context = owner.context
    protected val helper: AdapterHelper = owner.dialogs

    open val viewType: Int = viewType
    /**
     * Rows start active; bit value 1 means active and 2 means expanded.
     */
    open var flags: Int = FLAG_ACTIVE
    val itemKey: Long = itemKey
    private val selected: Boolean = false
    open var extraFlags: Int = 0
        protected set

    /**
     * Only a WidgetEntry whose item is draggable starts a drag; true means the drag was started.
     */
    open fun startDrag(holder: ItemViewHolder, widgetFrame: View): Boolean {
        return when (this) {
            is WidgetEntry -> {
                val item = getItem()
                if (item.isDraggable()) {
                    DragHelper.start(owner, holder.itemView, item)
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * The old sizes are not used; the row is simply reported to the adapter as updated.
     */
    open fun onDimensionsChanged(oldWidth: Int, oldHeight: Int) {
        helper.adapter.onItemUpdated(this)
    }

    fun setExpanded(expanded: Boolean) {
        val mask = FLAG_EXPANDED
        // Only the expanded bit changes: flags 1 become 3 when expanding and go back to 1 when
        // collapsing.
        flags = if (expanded) flags or mask else flags and mask.inv()
    }

    open fun setActive(active: Boolean) {
        val mask = FLAG_ACTIVE
        flags = if (active) flags or mask else flags and mask.inv()
    }

    fun setActiveFromScrollbar(config: ScrollbarConfig) {
        // The row is active only when its own config equals the given one; without an override its
        // own config is the default.
        setActive(scrollbarConfig() == config)
    }

    open fun scrollbarConfig(): ScrollbarConfig {
        return ScrollbarConfig.default()
    }

    fun updateVisibility(holder: ItemViewHolder) {
        val active = isActive()
        // Visibility is written only when it differs, and INVISIBLE keeps the row's layout space;
        // inactive rows are not bound.
        if (active != (holder.itemView.visibility == View.VISIBLE)) {
            holder.itemView.visibility = if (active) View.VISIBLE else View.INVISIBLE
        }
        if (active) {
            bind(holder)
        }
    }

    protected open fun bind(holder: ItemViewHolder) {}

    open fun onBindView(holder: ItemViewHolder, assistant: View) {
    }

    fun tryActivate(): Boolean {
        // Returns true only when this call switched the row from inactive to active.
        if (isActive()) return false
        setActive(true)
        return true
    }

    /** Whether the row takes clicks. */
    open fun isEnabled(): Boolean = isActive()

    fun key(): Long = itemKey

    fun core(): LauncherCore = owner

    open fun isActive(): Boolean {
        return (flags and FLAG_ACTIVE) == FLAG_ACTIVE
    }

    open fun isSelected(): Boolean {
        return selected
    }

    open fun areItemsTheSame(other: ItemDiffTarget): Boolean {
        return this.itemKey == other.itemKey
    }

    open fun areContentsTheSame(other: ItemDiffTarget): Boolean {
        // extraFlags and itemKey are left out here; areItemsTheSame checks the key.
        return other.flags == this.flags && other.viewType == this.viewType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemDiffTarget) return false
        return itemKey == other.itemKey
    }

    override fun hashCode(): Int {
        return itemKey.hashCode()
    }

    override fun toString(): String {
        return "BTTD(Ow7v2ymkY/E=${viewType}, JAM=${itemKey})"
    }

    companion object {
        private const val FLAG_ACTIVE = 1
        private const val FLAG_EXPANDED = 2
    }
}
