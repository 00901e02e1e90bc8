/*
 * Covers the app manager, the package monitor, the widget host path and the shortcut DAO, all
 * through a HomeActivity's core. Recent apps are read from launch times stored in the app DAO.
 * Installed listeners follow package add and remove events for the current user. Widgets are
 * added, reloaded and restored into the home item, and the shortcut picker and DAO order and group
 * shortcuts. Results that arrive asynchronously are awaited by pumping the main looper, either a
 * fixed number of rounds in idle or with idleUntil and a condition.
 */
package dralalio.launcher.shortcut

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.os.Bundle
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.ItemAdapter
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import dralalio.launcher.addLaunchableApp
import android.os.Process
import android.os.UserHandle
import app.resources.AppManager
import app.resources.ScreenState
import app.resources.WidgetFrame
import common.AppIdentity
import common.ItemMoves
import common.PackageUser
import dralalio.launcher.idleUntil
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.widget.ResizableWidgetItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsAndShortcutsTest {
    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val core = home.core
    private val apps = core.database().appDao()
    private val dao = core.database.shortcutDao
    private val user = Process.myUserHandle()

    /**
     * Pumps the main looper 20 times with a 5 ms sleep after each, giving background work about
     * 100 ms to post its results.
     */
    private fun idle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }

    /**
     * Registers a package with the given label through the shadow package manager.
     */
    private fun install(packageName: String, label: String) = shadowOf(home.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })

    @Test
    fun recentAppsAndInstalledListeners() {
        val now = System.currentTimeMillis()
        // app0 to app3 are launched 0, 1, 2 and 4 days ago, each a further second earlier, and
        // more0 to more4 just now. recentAppIds caps the result at five ids, and 4 is not among
        // them.
        for ((i, days) in listOf(0, 1, 2, 4).withIndex()) {
            apps.insert("app$i", 0)
            // Days become milliseconds at 86,400,000 per day, so 4 days is 345,600,000 ms.
            apps.launched("app$i", 0, now - days * 24 * 3600_000L - 1000)
        }
        repeat(5) { apps.insert("more$it", 0); apps.launched("more$it", 0, now - 1000 - it) }
        assertEquals(5, core.appManager.recentAppIds().size)
        assertFalse(core.appManager.recentAppIds().contains(4))

        addLaunchableApp(home, "com.early")
        val app = home.application as LauncherApplication
        // onCreate rebuilds the app's core after com.early is installed, and a listener added to
        // that new core sees the app as selected.
        app.onCreate() // the launcher starts with it installed
        val early = AppManager.AppEntry("com.early")
        app.core.appManager.addAppInstalledListener(early)
        idleUntil { early.isSelected }

        val entry = AppManager.AppEntry("com.new")
        core.appManager.addAppInstalledListener(entry)
        idle()
        assertFalse(entry.isSelected)
        // An add for the current user selects the entry; a removal for user 10 leaves it selected,
        // and a removal for the current user clears it.
        core.packageMonitor().onPackageAdded("com.new", user)
        idleUntil { entry.isSelected }
        assertTrue(entry.isSelected)
        core.packageMonitor().onPackageRemoved("com.new", UserHandle.of(10)) // another user: ignored
        idle()
        assertTrue(entry.isSelected)
        core.packageMonitor().onPackageRemoved("com.new", user)
        idleUntil { !entry.isSelected }
        assertFalse(entry.isSelected)
    }

    @Test
    fun widgetsAreAddedRestoredAndInitialisedThroughTheWidgetHost() {
        // The shadow widget manager gets one provider owned by this uid, permission to bind, and
        // widget info under id 0, which the added widget then receives.
        val widgets = shadowOf(AppWidgetManager.getInstance(home))
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName("com.example", "com.example.Clock")
            providerInfo = ActivityInfo().apply { applicationInfo = ApplicationInfo().apply { uid = Process.myUid() } }
        }
        widgets.addInstalledProvider(info)
        widgets.addInstalledProvidersForProfile(user, info)
        widgets.setAllowedToBindAppWidgets(true)
        widgets.putWidgetInfo(0, info)
        val frame = WidgetFrame(null, AppIdentity(PackageUser("com.example", user), info.provider, user))

        // addWidget sets the home item asynchronously, so the test waits for it to appear.
        core.appManager.addWidget(frame, Rect(0, 0, 200, 100), Bundle())
        idleUntil { core.prefs.homeSettings.homeItem != null }
        val added = core.prefs.homeSettings.homeItem as ResizableWidgetItem
        assertEquals(0, added.widgetId)

        // After the home item is cleared, initWidgets brings back an item with the same item id.
        core.prefs.homeSettings.homeItem = null
        core.appManager.initWidgets()
        assertEquals(added.itemInfo.id, (core.prefs.homeSettings.homeItem as ResizableWidgetItem).itemInfo.id)

        // restoreWidget takes its widget id from EXTRA_APPWIDGET_ID, 42 here, and the restored
        // item has flag 1 set.
        core.appManager.restoreWidget(frame, Rect(0, 0, 200, 100), Bundle().apply { putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 42) })
        val restored = core.prefs.homeSettings.homeItem as ResizableWidgetItem
        assertEquals(42, restored.widgetId)
        assertTrue(restored.hasFlags(1))
    }

    @Test
    fun theShortcutPickerListsEachAppsShortcutsUnderItsHeader() {
        install("com.bravo", "Bravo")
        install("com.alpha", "Alpha")
        val shortcuts = shadowOf(home.getSystemService(LauncherApps::class.java))
        // Without host permission, the launcher cannot read other apps' shortcuts.
        shortcuts.setHasShortcutHostPermission(true)
        // Each shortcut is built from a context whose package name is the target, so it is filed
        // under that package.
        fun publish(packageName: String, ids: List<String>) = ids.forEach { id ->
            val app = object : ContextWrapper(home) { override fun getPackageName() = packageName }
            shortcuts.addDynamicShortcut(ShortcutInfo.Builder(app, id).setShortLabel("Label $id").setIntent(Intent(Intent.ACTION_VIEW)).build())
        }
        publish("com.bravo", (0..9).map { "b$it" })
        publish("com.alpha", (0..2).map { "a$it" })
        // com.missing is never installed. The launcher's own pinned LAUNCH_SETTINGS record and its
        // install form the last group.
        publish("com.missing", listOf("gone"))
        dao.insertShortcut(ShortcutRecord(shortcutId = "LAUNCH_SETTINGS", packageName = home.packageName, pinned = true))
        install(home.packageName, "Launcher")

        val screen = ShortcutPreviewScreen(core)
        core.dialogs.transitionTo(screen)
        idleUntil { core.dialogs.adapter.items.isNotEmpty() }
        assertEquals(ScreenState.SHORTCUTS, core.dialogs.currentScreen)
        val list = home.findViewById<RecyclerView>(R.id.list)
        // A height of 4000 lets every row be laid out and get a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        val rows = core.dialogs.adapter.items.indices.map {
            (list.findViewHolderForAdapterPosition(it) as ItemAdapter.TitledViewHolder).titleView().text.toString()
        }
        // Headers come in label order, so Alpha comes before Bravo even though Bravo was installed
        // first. Bravo shows only eight of its ten shortcuts, com.missing has no rows, and the
        // launcher's group ends with Settings.
        assertEquals(listOf("Alpha") + (0..2).map { "Label a$it" } + "Bravo" + (0..7).map { "Label b$it" } + listOf("Launcher", "Settings"), rows)

        // After going back from the picker, the DAO holds two pinned LAUNCH_SETTINGS records.
        home.onBackPressed()
        assertEquals(listOf("LAUNCH_SETTINGS", "LAUNCH_SETTINGS"), dao.listPinnedShortcuts().map { it.shortcutId })
    }

    @Test
    fun shortcutQueriesAndMoves() {
        // There are two category 1 records for p, one of them pending, and one record with span 1
        // in category 2 for q.
        dao.insertShortcut(ShortcutRecord(shortcutId = "one", packageName = "p", category = 1, position = 0))
        dao.insertShortcut(ShortcutRecord(shortcutId = "two", packageName = "p", category = 1, position = 1, pending = true))
        dao.insertShortcut(ShortcutRecord(shortcutId = "narrow", packageName = "q", category = 2, span = 1))
        val (one, two, narrow) = dao.listAllShortcuts()
        // Each category is listed with its record count: two in category 1 and one in category 2.
        assertEquals(listOf(1L to 2, 2L to 1), dao.listCategories().map { it.category to it.count })
        assertEquals(listOf(1L), dao.listCategoriesFor("o", 2).map { it.category })
        assertEquals(listOf("two"), dao.listPendingShortcuts().map { it.shortcutId })
        assertEquals(one.id, dao.findIdByKey("one", 1))
        // Listing p's shortcuts in category 1 leaves out the given id "one".
        assertEquals(listOf("two"), dao.listShortcutsForPackage("p", "one", 1).map { it.shortcutId })

        // The moves give one position 5 and two position 4, and getPositions returns them in
        // ascending order.
        dao.saveItems(listOf(ItemMoves.Move(one, 5), ItemMoves.Move(two, 4)))
        assertEquals(intArrayOf(4, 5).toList(), dao.getPositions("p", 1).toList())
        // A batch that includes narrow throws IllegalStateException, yet one keeps the position 7
        // given earlier in the same batch.
        assertThrows(IllegalStateException::class.java) {
            dao.saveItems(listOf(ItemMoves.Move(one, 7), ItemMoves.Move(narrow, 1)))
        }
        assertEquals(7, dao.getShortcutAt(one.id).position)
        // Deleting group 1 removes both category 1 records and leaves only narrow.
        dao.deleteGroup(1)
        assertEquals(listOf("narrow"), dao.listAllShortcuts().map { it.shortcutId })
    }
}
