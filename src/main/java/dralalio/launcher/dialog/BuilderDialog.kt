package dralalio.launcher.dialog

import dralalio.launcher.core.LauncherCore

/** A dialog [block] builds when it is shown. */
class BuilderDialog(@Suppress("UNUSED_PARAMETER") host: LauncherCore, private val block: () -> DialogBase) : DialogBase() {
    override fun createViewHolder(parent: DialogParent) = block().createViewHolder(parent)
}
