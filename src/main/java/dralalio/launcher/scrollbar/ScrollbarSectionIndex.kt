/*
 * Records items in order and opens a section before every span-th item; span must be positive or
 * the modulo throws.
 */
package dralalio.launcher.scrollbar

import app.resources.ItemDiffTarget
import common.ScrollbarListener
import dralalio.launcher.core.LauncherCore

/**
 * Collects a list's items and the scrollbar sections they start: a new section each [span] items.
 */
class ScrollbarSectionIndex(@Suppress("UNUSED_PARAMETER") launcher: LauncherCore, private val span: Int) {
    val items: MutableList<ItemDiffTarget> = ArrayList()
    val sections: MutableList<Scrollbar.SectionEntry> = ArrayList()
    private val listeners = ArrayList<ScrollbarListener>()

    fun addListener(listener: ScrollbarListener) {
        listeners += listener
    }

    fun addItem(item: ItemDiffTarget) {
        // With span 3, items 0, 3 and 6 start sections 'A', 'B' and 'C'; each listener may replace
        // the entry, and the last result is the one stored.
        if (items.size % span == 0) {
            sections += listeners.fold(Scrollbar.SectionEntry('A' + sections.size, items.size)) { entry, l -> l.onSectionAdded(entry) }
        }
        items += item
    }
}
