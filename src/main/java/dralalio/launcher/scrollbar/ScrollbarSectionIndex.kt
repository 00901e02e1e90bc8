package dralalio.launcher.scrollbar

import app.resources.ItemDiffTarget
import dralalio.launcher.core.Launcher

/**
 * Collects a list's items and the scrollbar sections they start: a new section each [span] items.
 */
class ScrollbarSectionIndex(@Suppress("UNUSED_PARAMETER") launcher: Launcher, private val span: Int) {
    val items: MutableList<ItemDiffTarget> = ArrayList()
    val sections: MutableList<Scrollbar.SectionEntry> = ArrayList()

    fun addItem(item: ItemDiffTarget) {
        if (items.size % span == 0) sections += Scrollbar.SectionEntry('A' + sections.size, items.size)
        items += item
    }
}
