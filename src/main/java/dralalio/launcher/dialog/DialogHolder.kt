/*
 * Inflates the action layout and fills each part from the ActionDialog, hiding any part whose
 * content is absent: a text view with null text, the icon with no drawable, the custom area with
 * layout id 0, and the toggle with no action. Cancel and button clicks go back to the dialog's
 * callbacks together with the DialogParent, and every bound button dismisses the window once its
 * action has run.
 */
package dralalio.launcher.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R

/**
 * Shows an [ActionDialog]: title (with its icon), icon, message, custom layout, toggle, and the
 * negative, neutral and positive buttons with the subtitle under them. A button runs its action,
 * then closes the dialog.
 */
class DialogHolder(parent: DialogParent, dialog: ActionDialog) : DialogHolderBuilder<ActionDialog>(parent, dialog) {

    override fun build(): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_action, null)
        parent.setCancelable(dialog.cancelable)
        parent.setOnCancelListener { dialog.onCancel?.invoke(parent) }

        view.findViewById<TextView>(R.id.dialog_title).apply {
            text = dialog.title
            setCompoundDrawablesRelativeWithIntrinsicBounds(dialog.titleIcon, null, null, null)
        }
        view.findViewById<ImageView>(R.id.dialog_icon).apply {
            setImageDrawable(dialog.icon)
            // The icon shows only when a drawable exists and either of the two flags asks for it.
            visibility = if (dialog.icon != null && (dialog.iconVisible || dialog.showIcon)) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(R.id.dialog_message).apply {
            show(dialog.message)
            setTextIsSelectable(dialog.messageSelectable)
        }
        view.findViewById<TextView>(R.id.dialog_subtitle).show(dialog.subtitle)

        val custom = view.findViewById<ViewGroup>(R.id.dialog_custom)
        if (dialog.customLayoutId != 0) {
            // With attachToRoot set to true, inflate returns the custom container itself, so that
            // container is what customAction receives.
            val customView = LayoutInflater.from(parent.context).inflate(dialog.customLayoutId, custom, true)
            dialog.customAction?.invoke(parent, customView)
        } else {
            custom.visibility = View.GONE
        }

        view.findViewById<CompoundButton>(R.id.dialog_toggle).apply {
            val toggle = dialog.toggleAction
            visibility = if (toggle != null) View.VISIBLE else View.GONE
            setOnCheckedChangeListener { _, checked -> toggle?.invoke(this@DialogHolder.parent, checked) }
        }

        view.findViewById<Button>(R.id.dialog_positive).bind(dialog.positiveText, dialog.positiveAction)
        // The neutral button gets a label but no action, so clicking it only dismisses the dialog.
        view.findViewById<Button>(R.id.dialog_neutral).bind(dialog.neutralText, null)
        view.findViewById<Button>(R.id.dialog_negative).bind(dialog.negativeText, dialog.negativeAction)
        return view
    }

    private fun TextView.show(content: CharSequence?) {
        text = content
        visibility = if (content != null) View.VISIBLE else View.GONE
    }

    private fun Button.bind(label: CharSequence?, action: Action?) {
        show(label)
        setOnClickListener {
            action?.invoke(this@DialogHolder.parent, it)
            // Dismissal comes after the action, so the action runs while the dialog is still open.
            this@DialogHolder.parent.dismiss()
        }
    }
}
