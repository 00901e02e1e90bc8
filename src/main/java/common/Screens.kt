package common

import android.content.res.Resources
import app.resources.ItemDiffTarget
import app.resources.ListScreen
import app.resources.ToolbarState
import app.resources.UiContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.Scrollbar
import dralalio.launcher.shortcut.ShortcutRecord
import dralalio.launcher.shortcut.ShortcutDao

/** The kinds of full screens, and where each is shown. */
enum class ScreenType(val uiContext: UiContext) { SHORTCUT_PREVIEW(UiContext.SHORTCUT_PREVIEW) }

/** A list screen of [type] under its [toolbar]; back may be handled by it. */
abstract class BaseScreen(launcher: LauncherCore, type: ScreenType) : ListScreen(launcher, type.uiContext, emptyArray()) {
    val resources: Resources get() = getContext().resources

    abstract val toolbar: ToolbarState

    override fun createTitle() = toolbar

    /** True when the screen handled back. */
    open fun onBackPressed(): Boolean = false

    protected fun setSections(sections: List<Scrollbar.SectionEntry>) = setDecorations(sections)

    protected fun setScrollbarItems(items: List<ItemDiffTarget>) = setItems(items.toMutableList())
}

/** Labels the sections a scrollbar gains: letters, or dots in the dotted [style]. */
class ScrollbarListener(@Suppress("UNUSED_PARAMETER") launcher: LauncherCore, private val style: Int) {
    fun onSectionAdded(entry: Scrollbar.SectionEntry): Scrollbar.SectionEntry =
        if (style == STYLE_DOTS) entry.copy(section = '•') else entry

    companion object {
        const val STYLE_DOTS = 1
    }
}

/** Stores shortcuts the launcher adds for itself. */
class ShortcutRepository(private val launcher: LauncherCore) {
    private val dao: ShortcutDao get() = launcher.database.shortcutDao

    /** Stores a pinned shortcut to the launcher's own [action]. */
    fun insertShortcut(action: app.resources.LauncherAction) =
        dao.insertShortcut(ShortcutRecord(shortcutId = action.name, packageName = launcher.context.packageName, pinned = true))
}

object ItemMoves {
    /** Moves [shortcut] to [toPosition]. */
    class Move(val shortcut: ShortcutRecord, val toPosition: Int)
}
