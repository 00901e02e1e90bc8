package app.resources

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.widget.WidgetHostViewHolder

/**
 * A list of [ItemDiffTarget]s: each item's view type is its position code, and binding shows or
 * hides the row by the item's active flag, then binds its content.
 */
open class ItemAdapter(val core: LauncherCore) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
    val items: MutableList<ItemDiffTarget> = ArrayList()

    open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class TitledViewHolder(view: View) : ItemViewHolder(view) {
        fun titleView(): TextView = itemView.findViewById(R.id.title)
        fun subtitleView(): TextView = itemView.findViewById(R.id.subtitle)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when (viewType) {
        TITLED -> TitledViewHolder(inflate(parent, R.layout.item_titled))
        NOTIFICATION -> ViewHolderContract.ControllerHolder(core, this, inflate(parent, R.layout.item_titled))
        else -> ItemViewHolder(FrameLayout(parent.context))
    }

    protected fun inflate(parent: ViewGroup, layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.isEnabled = item.isEnabled()
        item.updateVisibility(holder)
        if (item is ItemCallbacks && holder is ViewHolderContract.ItemViewHolder) {
            item.onBind(holder)
            holder.itemView.setOnClickListener { item.onClick(holder, it) }
            holder.itemView.setOnLongClickListener { item.onLongClick(holder, it) }
        }
    }

    companion object {
        /** TitledItem's and NotificationItem's view types. */
        const val TITLED = 27
        const val NOTIFICATION = 5
    }
}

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when (viewType) {
        TOGGLE, TOGGLE_SPAN -> ToggleViewHolder(inflate(parent, R.layout.item_toggle))
        WIDGET -> WidgetHostViewHolder(this, FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        else -> super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = items[position]
        if (item is ListItem && holder is Item) {
            val click = View.OnClickListener { item.onItemClick(holder, it) }
            holder.itemView.setOnClickListener(click)
            holder.itemView.findViewById<View>(R.id.icon)?.setOnClickListener(click)
        }
    }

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

/**
 * Drags the rows the launcher lets move: a reorderable row moves up or down, onto a position the
 * current screen may swap with.
 */
class ItemTouchCallback(dragDirs: Int, swipeDirs: Int, private val adapter: ListItems) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        return if (position != RecyclerView.NO_POSITION && adapter.core.dialogs.isReorderable(adapter.items[position]))
            ItemTouchHelper.UP or ItemTouchHelper.DOWN else super.getDragDirs(recyclerView, viewHolder)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (!adapter.core.dialogs.canMoveItem(from, to)) return false
        adapter.moveItem(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
}
