/*
 * Gathers a dialog's title, choices and confirm callback through the block run in init, then draws
 * them as radio buttons for menu actions and checkboxes for the rest. The choice state lives in
 * the selected set, which both select and the click handlers change, so select calls made during
 * setup tick the buttons when the view is built. On OK the chosen menu id is handed over before
 * the ticked boxes, and the dialog is dismissed.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/**
 * A choice dialog: one of its menu actions, and any of its checkboxes, each known by an id of
 * [T]. Confirming hands over the chosen ids: the menu action's, then the checked boxes'.
 */
class DialogBuilder<T>(private val host: LauncherCore, block: DialogBuilder<T>.() -> Unit) : DialogBase() {
    private class Choice<T>(val id: T, val name: CharSequence, val description: CharSequence?, val checkbox: Boolean)

    private var title: CharSequence? = null
    private val choices = ArrayList<Choice<T>>()
    private val selected = LinkedHashSet<T>()
    private var onConfirm: ((List<T>) -> Unit)? = null

    init {
        block()
    }

    fun setTitle(res: Int) {
        title = host.context.getText(res)
    }

    fun menuAction(id: T, nameRes: Int = 0, name: CharSequence? = null) {
        choices += Choice(id, name ?: host.context.getText(nameRes), null, false)
    }

    fun checkboxAction(id: T, nameRes: Int, descriptionRes: Int) {
        choices += Choice(id, host.context.getText(nameRes), host.context.getText(descriptionRes), true)
    }

    /** Marks [id] chosen: the menu action replaces the one chosen before; a checkbox is ticked. */
    fun select(id: T) {
        // Only an id already added as a menu action clears the earlier menu ids; an unknown id or
        // a checkbox id is simply added, so calling select before the matching menuAction leaves
        // an earlier menu choice in place.
        if (choices.firstOrNull { it.id == id }?.checkbox == false) selected.removeAll(menuIds())
        selected += id
    }

    fun onConfirm(block: (List<T>) -> Unit) {
        onConfirm = block
    }

    /**
     * Recomputed from choices on every call, so it covers each action added so far.
     */
    private fun menuIds() = choices.filter { !it.checkbox }.map { it.id }.toSet()

    override fun createViewHolder(parent: DialogParent): DialogHolderBuilder<out DialogBase> = object : DialogHolderBuilder<DialogBuilder<T>>(parent, this) {
        override fun build(): View {
            val context = parent.context
            val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            list.addView(TextView(context).apply { text = title })
            val buttons = ArrayList<Pair<Choice<T>, android.widget.CompoundButton>>()
            for (choice in choices) {
                val button = if (choice.checkbox) CheckBox(context) else RadioButton(context)
                button.text = if (choice.description != null) "${choice.name}\n${choice.description}" else choice.name
                button.isChecked = choice.id in selected
                button.setOnClickListener {
                    if (choice.checkbox) {
                        // A CompoundButton has already flipped its state when the click listener
                        // runs, so isChecked is the new state.
                        if (button.isChecked) selected += choice.id else selected -= choice.id
                    } else {
                        select(choice.id)
                        // The radio buttons sit in a plain LinearLayout, not a RadioGroup, so the
                        // other menu buttons are unchecked by hand to keep one shown as chosen.
                        buttons.forEach { (c, b) -> if (!c.checkbox) b.isChecked = c.id == choice.id }
                    }
                }
                buttons += choice to button
                list.addView(button)
            }
            list.addView(Button(context).apply {
                id = R.id.dialog_positive
                setText(android.R.string.ok)
                setOnClickListener {
                    val menu = menuIds()
                    // Example: with checkbox B selected and then menu A, the list is [A, B], since
                    // menu ids are taken first and each part keeps the set's insertion order.
                    onConfirm?.invoke(selected.filter { it in menu } + selected.filter { it !in menu })
                    parent.dismiss()
                }
            })
            return list
        }
    }
}
