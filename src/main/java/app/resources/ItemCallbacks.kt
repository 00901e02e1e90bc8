package app.resources

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** What a list row of a given type does with its holder. */
interface ItemCallbacks {
    fun type(): ItemType
    fun onBind(holder: ViewHolderContract.ItemViewHolder)
    fun onClick(holder: ViewHolderContract.ItemViewHolder, view: View)
    fun onLongClick(holder: ViewHolderContract.ItemViewHolder, view: View): Boolean
    fun onScrolled(dx: Int, dy: Int)
}

enum class ItemType { NOTIFICATION }

/** Row styles; each gives its rows' list key. */
enum class ItemStyle {
    NOTIFICATION;

    fun background(): Long = (ordinal + 1L) shl 32
}

object ViewHolderContract {
    /** A holder that knows the launcher and the adapter it is bound by. */
    open class ItemViewHolder(val launcher: LauncherCore, val adapter: ItemAdapter, view: View) : ItemAdapter.ItemViewHolder(view) {
        val handler = Handler(Looper.getMainLooper())

        open fun isInteractive(): Boolean = false
    }

    /** Shows a notification: its title and text. */
    class ControllerHolder(launcher: LauncherCore, adapter: ItemAdapter, view: View) : ItemViewHolder(launcher, adapter, view) {
        fun title(): TextView = itemView.findViewById(R.id.title)
        fun text(): TextView = itemView.findViewById(R.id.subtitle)
    }
}
