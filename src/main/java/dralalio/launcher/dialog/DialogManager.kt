package dralalio.launcher.dialog

import app.resources.BaseWidgetItem
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.text.FontPickerDialog

/**
 * Shows the launcher's dialogs over its current activity.
 */
class DialogManager(private val core: LauncherCore) {

    /** The dialog on screen, if any. */
    var current: DialogParent? = null
        private set

    /** Builds an [ActionDialog] with [block] and shows it. */
    fun showDialog(cancelable: Boolean = true, block: ActionDialog.ActionDialogBuilder.() -> Unit): DialogParent {
        val context = core.activityHolder.activity ?: core.context
        return show(ActionDialog(context, cancelable, block))
    }

    /** Builds a font picker with [block]; it is shown if the block asked for it with showPicker. */
    fun showFontPicker(block: FontPickerDialog.Builder.PickerListener.() -> Unit): DialogParent? {
        val picker = FontPickerDialog.Builder(core.activityHolder.activity ?: core.context).PickerListener().apply(block)
        return if (picker.onSelect != null) show(FontPickerDialog(picker)) else null
    }

    /** Asks where a new widget goes: the home's widget, once the user picks it. */
    fun requestDialog(block: SelectionRequest.() -> Unit): DialogParent {
        val request = SelectionRequest().apply(block)
        return showDialog {
            setTitleRes(R.string.place_widget)
            core.prefs.homeSettings.homeItem?.let { item ->
                setButtonsRes(R.string.place_here) { _, _ -> request.onSelection?.invoke(item) }
            }
            setCancelButton(true)
        }
    }

    class SelectionRequest {
        var onSelection: ((BaseWidgetItem) -> Unit)? = null
            private set

        fun setOnSelection(block: (BaseWidgetItem) -> Unit) {
            onSelection = block
        }
    }

    /** Shows [dialog] in a new window over the current activity, closing the one shown before. */
    fun show(dialog: DialogBase): DialogParent {
        val activity = checkNotNull(core.activityHolder.activity) { "No activity to show a dialog over" }
        current?.dismiss()
        return DialogParent(activity, dialog).also {
            current = it
            it.show()
        }
    }
}
