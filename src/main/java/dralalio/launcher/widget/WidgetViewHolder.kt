/*
 * Inflates a grid widget tile showing an icon and a title, plus the badge kept by the base holder.
 * bind fills the tile and reset clears it.
 */
package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import common.BaseWidgetHolder
import common.WidgetCallbacks

class WidgetViewHolder(launcher: LauncherCore?, callbacks: WidgetCallbacks?, parent: ViewGroup) : BaseWidgetHolder(launcher, callbacks, LayoutInflater.from(parent.context).inflate(R.layout.grid_item_widget, parent, false)!!, false) {
    private val iconView : ImageView = view.findViewById(R.id.app_icon)
    private val titleView : TextView = view.findViewById(R.id.title)

    /**
     * The title text shows price, while title and icon go to the base badge and iconDrawable goes
     * to the icon view.
     */
    fun bind(title : CharSequence?, price : CharSequence?, icon : Drawable?, iconDrawable : Drawable?) {
        iconView.setImageDrawable(iconDrawable)
        this.titleView.text = price
        super.setBadge(title, icon)
    }

    /**
     * Clears the icon and the text, and sets the base state to an empty string and null.
     */
    fun reset() {
        iconView.setImageDrawable(null)
        this.titleView.text = ""
        super.setState("", null)
    }

}
