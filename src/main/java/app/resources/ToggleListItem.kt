/*
 * Represents a list row with a boolean checked state and an optional switch area, and picks its
 * view type from span. Binding shows or hides the toggle area according to visible, then copies
 * the checked state into the switch. A tap anywhere but the icon flips that state, while a tap on
 * the icon plays a spring scale animation and shows a short toast. Diffing compares the checked
 * and visible flags as well as the base contents.
 */
package app.resources

import common.ListItems
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarConfig

internal class ToggleListItem(
    core: LauncherCore,
    item: BaseWidgetItem,
    private val callback: Callback<Boolean>,
    private var checked: Boolean,
    id: Long = ItemIds.idOf(item),
    scrollbarConfig: ScrollbarConfig = item.scrollbarConfig(),
    span: Boolean,
    private val visible: Boolean
) : ListItem(core, if (span) ListItems.TOGGLE_SPAN else ListItems.TOGGLE, item, id, scrollbarConfig), Checkable {

    /**
     * Built once per item and reused by every showTouchHint call.
     */
    private val spring = SpringConfig(0f).apply {
        damping(0.5f)
        stiffness(150f)
    }

    /**
     * Two items differ whenever their checked or visible flags differ, even if the base contents
     * match.
     */
    override fun areContentsTheSame(other: ItemDiffTarget): Boolean {
        return super.areContentsTheSame(other) && other is ToggleListItem && other.isChecked() == isChecked() && other.visible == visible
    }

    override fun bind(holder: ListItems.Item) {
        // Any other holder type throws IllegalArgumentException before anything is bound.
        require(holder is ListItems.ToggleViewHolder)
        super.bind(holder)
        if (visible) {
            // When toggleArea returns null, the visibility step is skipped, but the switch is
            // still bound.
            holder.toggleArea()?.visibility = View.VISIBLE
        } else {
            holder.toggleArea()?.visibility = View.GONE
        }
        bindView(holder)
    }

    override fun bindView(holder: ListItems.ToggleViewHolder) {
        holder.switchView()
            .setChecked(isChecked())
    }

    override fun isChecked(): Boolean {
        return checked
    }

    fun isVisible(): Boolean {
        return visible
    }

    override fun onItemClick(holder: ListItems.Item, view: View) {
        when (view.id) {
            R.id.icon -> {
                showTouchHint(holder)
            }

            else -> {
                // The tap flips the checked state; the adapter is told of the update before the
                // callback receives the new checked value.
                setChecked(!isChecked())
                adapter().onItemUpdated(this)

                callback.onCheckedChanged(
                    itemId(),
                    isChecked()
                )
            }
        }
    }

    // The span variant (view type 11) always ends up checked.
    fun refreshChecked() {
        // For the plain variant this inverts the state, so true becomes false and false becomes
        // true.
        setChecked(!isChecked() || viewType == ListItems.TOGGLE_SPAN)
    }

    /**
     * Only the field changes; the switch shows the new value after the next bindView.
     */
    override fun setChecked(value: Boolean) {
        checked = value
    }

    fun showTouchHint(holder: ListItems.Item) {
        val animator = SpringAnimator(holder.itemView, Scaler.Relative)

        animator.applySpring(spring)
        val vc = ViewConfiguration.get(host().context())
        // Ten times the scaled minimum fling velocity, so the kick grows with screen density.
        animator.startVelocity(vc.scaledMinimumFlingVelocity * 10f)
        animator.animateTo(0f)

        Toast.makeText(context(), 2131821148, Toast.LENGTH_SHORT).show()
    }

    companion object

}
