/*
 * Adapts the inherited items list for the home RecyclerView: it makes holders for toggle rows and
 * widget frames, sends row and icon taps to the item, and tells the view of each change. Each
 * mutating method edits items first and then sends the matching notify call, so positions stay in
 * step only when items is changed through these methods.
 */
package common

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.resources.ItemAdapter
import app.resources.ItemDiffTarget
import app.resources.ListItem
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.widget.WidgetHostViewHolder

/**
 * The home list. Rows of list items take clicks, on the row and on its icon.
 */
class ListItems(core: LauncherCore) : ItemAdapter(core) {

    open class Item(view: View) : ItemViewHolder(view) {
        val view: View get() = itemView
    }

    class ToggleViewHolder(view: View) : Item(view) {
        fun toggleArea(): View? = itemView.findViewById(R.id.toggle_area)
        fun switchView(): CompoundButton = itemView.findViewById(R.id.toggle)
    }

    /**
     * Both toggle view types share one layout, and widget rows get a bare full-width, wrap-height
     * FrameLayout for the widget holder to fill; any other type goes to the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when (viewType) {
        TOGGLE, TOGGLE_SPAN -> ToggleViewHolder(inflate(parent, R.layout.item_toggle))
        WIDGET -> WidgetHostViewHolder(this, FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        else -> super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Only a ListItem bound to an Item holder gets click listeners. The row and any view with the
     * icon id share one listener, which passes the holder and the tapped view; setting it on each
     * bind replaces the listener a reused holder had before.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = items[position]
        if (item is ListItem && holder is Item) {
            val click = View.OnClickListener { item.onItemClick(holder, it) }
            holder.itemView.setOnClickListener(click)
            holder.itemView.findViewById<View>(R.id.icon)?.setOnClickListener(click)
        }
    }

    /**
     * The target index applies to the list after removal. For [A, B, C], moving 0 to 2 removes A,
     * giving [B, C], then inserts it at 2, giving [B, C, A], which matches notifyItemMoved(0, 2).
     */
    fun moveItem(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /** Shows [newItems] in place of the current ones; with [animate], only the differences change. */
    fun addItems(newItems: List<ItemDiffTarget>, animate: Boolean) {
        if (!animate) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
            return
        }
        // The diff is computed against a copy of the current items while they are still in place;
        // items is then replaced and the diff dispatched, so the notifications describe a change
        // already made.
        val old = ArrayList(items)
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(o: Int, n: Int) = old[o].areItemsTheSame(newItems[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o].areContentsTheSame(newItems[n])
        })
        items.clear()
        items.addAll(newItems)
        diff.dispatchUpdatesTo(this)
    }

    fun refresh() = notifyDataSetChanged()

    fun onItemUpdated(item: ItemDiffTarget) {
        // The item is found by equals, and one no longer in the list is ignored.
        val index = items.indexOf(item)
        if (index >= 0) notifyItemChanged(index)
    }

    companion object {
        /** ToggleListItem's view types, without and with span. */
        const val TOGGLE = 10
        const val TOGGLE_SPAN = 11

        /** WidgetItem's view type. */
        const val WIDGET = 18
    }
}
