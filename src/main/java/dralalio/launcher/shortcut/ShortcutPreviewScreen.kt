/*
 * Builds a shortcut picker screen that groups shortcut items by app. Each group has an app header
 * followed by at most MAX_ITEMS shortcuts, and the groups are ordered by app label. The grouping
 * and the building of the scrollbar section index run on Dispatchers.Default, and the resulting
 * sections and items are then handed to the screen. Pressing back sends LAUNCH_SETTINGS through
 * the launcher's controllers and reports the event as handled.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import common.BaseScreen
import app.resources.BaseWidgetItem
import app.resources.ItemDiffTarget
import app.resources.LauncherAction
import app.resources.NotificationKey
import common.ScreenType
import common.ScrollbarListener
import common.ShortcutRepository
import app.resources.ToolbarState

import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarSectionIndex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShortcutPreviewScreen (private val launcher: LauncherCore) : BaseScreen(launcher, ScreenType.SHORTCUT_PREVIEW) {
    companion object {
        /**
         * Upper limit on shortcuts kept per app; addShortcut silently drops any beyond it.
         */
        private const val MAX_ITEMS = 8
    }

    private val header = ToolbarState(
        text = resources.getText(R.string.select_shortcut)
    )
    val iconProvider = launcher.services.iconProvider
    private val shortcutRepo = ShortcutRepository(launcher)
    val packageManager = launcher.context.packageManager

    /**
     * Uses launcher.controllers.shortcutRepo, not this screen's own shortcutRepo, and returns true
     * to consume the press.
     */
    override fun onBackPressed(): Boolean {
        launcher.controllers.shortcutRepo.insertShortcut(LauncherAction.LAUNCH_SETTINGS)
        return true
    }

    override val toolbar: ToolbarState
        get() = header

    /**
     * Only the grouping work runs inside withContext; setSections and setScrollbarItems run after
     * it returns, back in the caller's context.
     */
    override suspend fun updateHsiListAndScrollbarAsync() {
        val scrollbar = withContext(Dispatchers.Default) {
            // Keyed by NotificationKey, so every item that shares a key lands in one AppSection in
            // arrival order.
            val apps = HashMap<NotificationKey, AppSection>()

            val items = launcher.shortcutDataSource.listItems(iconProvider)
            for (item in items) {
                val appKey = item.key
                var app = apps[appKey]

                // Shortcuts of apps whose info can't be loaded are left out
                if (app == null) {
                    // A failed lookup is not remembered, so each later item with the same key
                    // repeats the lookup.
                    val info = try {
                        packageManager.getApplicationInfo(appKey.packageName, PackageManager.GET_META_DATA)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }

                    if (info != null) {
                        app = AppSection(appKey, info)
                        apps[appKey] = app
                    }
                }
                app?.addShortcut(item)
            }

            // The listener is attached before any item is added.
            val scrollbar = ScrollbarSectionIndex(launcher, 30)
            scrollbar.addListener(ScrollbarListener(launcher, launcher.settings.scrollbarStyle))
            // Example: "Maps" with 3 shortcuts and "Chat" with 10 yields the Chat header plus 8
            // shortcuts, then the Maps header plus 3, for 13 items.
            for (app in apps.values.sortedBy { it.label }) {
                for (item in app.getItems()) {
                    scrollbar.addItem(item)
                }
            }
            scrollbar
        }

        setSections(scrollbar.sections)
        setScrollbarItems(scrollbar.items)
    }

    /**
     * Returns this screen's own repository, which is also the one passed to every AppHeaderItem.
     */
    fun getShortcutRepository() : ShortcutRepository {
        return shortcutRepo
    }

    inner class AppSection (
        private val key: NotificationKey,
        private val applicationInfo: ApplicationInfo
    ) {
        private val headerItem = AppHeaderItem(launcher, packageManager, applicationInfo, key, shortcutRepo, iconProvider)
        private val shortcuts = ArrayList<BaseWidgetItem>(MAX_ITEMS)
        /**
         * Computed once when the section is created and used as the sort key.
         */
        val label = headerItem.getLabel()

        fun addShortcut(item: BaseWidgetItem) {
            if (shortcuts.size < MAX_ITEMS) {
                shortcuts.add(item)
            }
        }

        /**
         * The header always comes first, so a section with no shortcuts still contributes one
         * item. Each ShortcutItem receives the header's id, which ties it to its group.
         */
        fun getItems(): List<ItemDiffTarget> {
            val result = ArrayList<ItemDiffTarget>(1 + shortcuts.size)
            result.add(headerItem)
            for (item in shortcuts) {
                result.add(ShortcutItem(launcher, item, headerItem.getId()))
            }
            return result
        }
    }
}
