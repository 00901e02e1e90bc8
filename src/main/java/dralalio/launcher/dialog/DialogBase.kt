package dralalio.launcher.dialog

import android.view.View

/** What a button runs: the shown dialog and the clicked view. */
typealias Action = (DialogParent, View) -> Unit

/** What a toggle runs: the shown dialog and the new checked state. */
typealias ToggleAction = (DialogParent, Boolean) -> Unit

/** What runs on the shown dialog alone, such as on cancel. */
typealias DialogAction = (DialogParent) -> Unit

/**
 * A dialog's model: it creates the holder that builds its views inside the window that shows it.
 */
abstract class DialogBase {
    abstract fun createViewHolder(parent: DialogParent): DialogHolderBuilder<out DialogBase>
}

/**
 * Builds the views of [dialog] for [parent], the window that shows it.
 */
abstract class DialogHolderBuilder<T : DialogBase>(val parent: DialogParent, val dialog: T) {
    abstract fun build(): View
}
