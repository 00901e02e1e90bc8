package app.resources

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import common.ListItems

/**
 * A list of [ItemDiffTarget]s: a row's view type is its item's viewType, and binding shows or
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

    override fun getItemViewType(position: Int) = items[position].viewType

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
        if (holder is TitledViewHolder) {
            for (text in listOf(holder.titleView(), holder.subtitleView())) text.typeface = core.fontManager.resolveTypeface(text.typeface)
        }
        item.updateVisibility(holder)
        if (item is ItemCallbacks && holder is ViewHolderContract.ItemViewHolder) {
            // Listeners first: the item's bind has the last word on whether the row is long-clickable.
            holder.itemView.setOnClickListener { item.onClick(holder, it) }
            holder.itemView.setOnLongClickListener { item.onLongClick(holder, it) }
            item.onBind(holder)
        }
    }

    companion object {
        /** TitledItem's and NotificationItem's view types. */
        const val TITLED = 27
        const val NOTIFICATION = 5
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
