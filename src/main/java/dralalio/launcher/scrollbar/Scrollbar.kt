package dralalio.launcher.scrollbar

import app.resources.BaseLauncherItem

/** How an item shows on the list's scrollbar: under which section letter, if any. */
data class ScrollbarConfig(val section: Char? = null) {
    companion object {
        private val DEFAULT = ScrollbarConfig()

        fun default(): ScrollbarConfig = DEFAULT
    }
}

class Scrollbar {
    /** A section of the scrollbar: its letter and the list position it starts at. */
    data class SectionEntry(val section: Char, val position: Int)
}

/** The sections on the list's scrollbar, and the screen they belong to. */
class ScrollbarController {
    var screen: BaseLauncherItem? = null
    var sections: List<Scrollbar.SectionEntry> = emptyList()
        private set

    fun show(item: BaseLauncherItem) {
        screen = item
        sections = item.getDecorations()
    }

    /** Takes [item]'s sections off the scrollbar. */
    fun remove(item: BaseLauncherItem) {
        if (screen != item) return
        screen = null
        sections = emptyList()
    }
}
