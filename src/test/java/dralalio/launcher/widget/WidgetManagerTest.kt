/*
 * Exercises the core's widget manager against Robolectric's shadows of AppWidgetManager and its
 * widget host. It covers adding a widget to the home slot with or without bind permission or a
 * configure screen, routing activity results by request code, placing into another drop target,
 * building widget views, sizing and storing widget state, and preview screens. Fake providers are
 * registered as installed for the current user, and the next id the host allocates is fixed
 * beforehand so each test knows it. Scheduled work is drained with idle or idleUntil, and results
 * are read back from the home settings, the widget DAO and the adapter.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.resources.IconStyle
import app.resources.ScreenState
import common.AppIdentity
import common.DropTarget
import common.PackageUser
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogBuilder
import dralalio.launcher.dialog.DialogParent
import dralalio.launcher.idleUntil
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WidgetManagerTest {
    private val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    private val home = controller.get()
    private val core = home.core
    private val manager = core.widgetHost
    /**
     * Read from the manager's widgetHost field by reflection, so its shadow can set the next id
     * and report whether it is listening.
     */
    private val host: LauncherAppWidgetHost = ReflectionHelpers.getField(manager, "widgetHost")
    private val widgets = shadowOf(AppWidgetManager.getInstance(home))

    /**
     * One idle only runs tasks already queued; twenty rounds with 5 ms sleeps also run tasks
     * queued while earlier ones run or during the sleeps.
     */
    private fun idle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Each call registers a fresh provider under com.example, owned by the test's own uid, in both
     * the installed list and the current user's list.
     */
    private fun provider(name: String, configure: Boolean = false) = AppWidgetProviderInfo().apply {
        provider = ComponentName("com.example", "com.example.$name")
        providerInfo = ActivityInfo().apply {
            nonLocalizedLabel = name
            applicationInfo = ApplicationInfo().apply { uid = Process.myUid() }
        }
        if (configure) this.configure = ComponentName("com.example", "com.example.Configure")
        minResizeWidth = 50
        minResizeHeight = 100
        minHeight = 60
    }.also {
        widgets.addInstalledProvider(it)
        widgets.addInstalledProvidersForProfile(Process.myUserHandle(), it)
    }

    /** Adds a widget to home the way the host allows at once: bound, no configure screen. */
    private fun addHomeWidget(id: Int, info: AppWidgetProviderInfo = provider("Clock")): ResizableWidgetItem {
        widgets.setAllowedToBindAppWidgets(true)
        shadowOf(host).setAppWidgetIdToAllocate(id)
        manager.requestCreateWidget(info, core.homeWidgetSlot, activity = home)
        idle()
        return homeWidget()!!
    }

    private fun homeWidget() = core.prefs.homeSettings.homeItem as ResizableWidgetItem?

    private fun state(id: Int, info: AppWidgetProviderInfo, flags: Int = 0, alignment: Int = 0, widthPercent: Int = 50) =
        Process.myUserHandle().let { user ->
            WidgetState(id, "com.example", 0, 1, 1, AppIdentity(PackageUser("com.example", user), info.provider, user),
                widthPercent, 100, flags, alignment, IconStyle(home, null, 0, 0))
        }

    @Test
    fun aWidgetTheHostMayBindIsAddedToHomeAtOnce() {
        // The widget gets the preset id, one row in the widget DAO and one adapter item.
        assertEquals(7, addHomeWidget(7).widgetId)
        assertEquals(listOf(7), core.database.widgetDao.getAllItems().map { it.widgetId })
        assertEquals(1, core.dialogs.adapter.items.size)

        val list = home.findViewById<RecyclerView>(R.id.list)
        // Laying the list out by hand creates the row's view holder, whose first child is the
        // widget's host view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        idle()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup
        assertTrue(row.getChildAt(0) is LauncherAppWidgetHostView)

        row.performLongClick() // the options: remove, align to the start, align to the end
        // The options sit beside the OK button in its parent. The child at index 3 is chosen, then
        // OK applies it and the alignment becomes 1.
        val ok = (ShadowDialog.getLatestDialog() as DialogParent).findViewById<View>(R.id.dialog_positive)
        (ok.parent as ViewGroup).getChildAt(3).performClick()
        ok.performClick()
        assertEquals(1, homeWidget()!!.alignment)
        list.layout(0, 0, 480, 800)
        idle()
        val aligned = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(-16, (aligned.layoutParams as ViewGroup.MarginLayoutParams).marginStart) // the end alignment's margin

        addHomeWidget(8) // in place of the first: its row goes
        // The replaced widget's row leaves the DAO later, so the test waits for a single row and
        // then checks that it is the home item's.
        idleUntil { core.database.widgetDao.getAllItems().size == 1 }
        assertEquals(listOf(8), core.database.widgetDao.getAllItems().map { it.widgetId })
        assertEquals(core.database.widgetDao.getAllItems().single().id, homeWidget()!!.itemInfo.id)
    }

    @Test
    fun aWidgetWithAConfigureScreenIsAddedOnlyOnAnOkResultForItsId() {
        widgets.setAllowedToBindAppWidgets(true)
        val notes = provider("Notes", configure = true)
        // Neither result adds anything: id 1 is cancelled, and id 2's OK carries id 9 in its
        // extra, which does not match the pending request. Both results are still claimed.
        for ((id, result) in listOf(1 to Activity.RESULT_CANCELED, 2 to Activity.RESULT_OK)) {
            shadowOf(host).setAppWidgetIdToAllocate(id)
            manager.requestCreateWidget(notes, core.homeWidgetSlot, activity = home)
            assertTrue(manager.onActivityResult(home, 5397, result, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9)))
        }
        idle()
        assertNull(homeWidget())
        assertTrue(core.database.widgetDao.getAllItems().isEmpty())
        shadowOf(host).setAppWidgetIdToAllocate(3)
        // For id 3 nothing is added at request time; the OK result carrying the matching id adds
        // it.
        manager.requestCreateWidget(notes, core.homeWidgetSlot, activity = home)
        assertNull(homeWidget())
        val ok = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3)
        assertTrue(manager.onActivityResult(home, 5397, Activity.RESULT_OK, ok))
        idle()
        assertEquals(3, homeWidget()!!.widgetId)
    }

    @Test
    fun withoutBindPermissionTheSystemBindScreenAsksFirst() {
        widgets.setAllowedToBindAppWidgets(false)
        shadowOf(host).setAppWidgetIdToAllocate(5)
        manager.requestCreateWidget(provider("Clock"), core.homeWidgetSlot, activity = home)
        // Without bind permission, the request starts the system bind screen for a result under
        // request code 5398. An OK result for id 5 then adds the widget.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(5398, started.requestCode)
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, started.intent.action)

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5))
        idle()
        val added = homeWidget()!!
        assertEquals(5, added.widgetId)

        ShadowLog.clear()
        // With two requests in a row, the second drops the first pending one and logs that it did.
        manager.requestCreateWidget(provider("Clock"), core.homeWidgetSlot, activity = home)
        manager.requestCreateWidget(provider("Clock"), core.homeWidgetSlot, activity = home)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("old pending request got thrown away") })
        assertTrue(manager.onActivityResult(home, 5398, Activity.RESULT_CANCELED, null))
        idle()
        assertSame(added, homeWidget()) // the cancelled bind added nothing
        assertEquals(1, core.database.widgetDao.getAllItems().size)
        // A request code the manager does not own is left unclaimed.
        assertFalse(manager.onActivityResult(home, 1234, Activity.RESULT_OK, null))
    }

    @Test
    fun aPersistableTargetIsPlacedThroughTheSelectionDialog() {
        val info = provider("Clock")
        addHomeWidget(9, info)
        val placed = mutableListOf<Int>()
        val target = object : DropTarget {
            override fun isPersistable() = true
            override suspend fun addWidget(appWidgetId: Int, info: AppWidgetProviderInfo?) = placed.add(appWidgetId)
        }
        // Each request into a persistable target opens a selection dialog, and confirming it
        // places the widget. The created-widgets counter ends at 1 after two rounds.
        repeat(2) {
            manager.requestCreateWidget(info, target, activity = home)
            (ShadowDialog.getLatestDialog() as DialogParent).findViewById<View>(R.id.dialog_positive).performClick()
            idle()
        }
        assertEquals(1, core.preferences.getInt("dralalio.launcher.key.WIDGETS_CREATED", 0))
        assertNull(homeWidget()) // the second placement found the cell taken and removed it
    }

    @Test
    fun widgetViewsFollowTheHostAndTheWidgetsState() {
        val info = provider("Clock")
        widgets.putWidgetInfo(4, info)
        val item = ResizableWidgetItem(core, state(4, info))
        item.readProviderInfo(info)
        val section = SectionHostView(core, core.dialogs.adapter, FrameLayout(home))

        // While paused, the host is not listening and the manager hands back a
        // DeferredWidgetFrame. After resume it builds a real view tagged with the item and holding
        // the section.
        controller.pause()
        assertFalse(shadowOf(host).isListening)
        assertTrue(manager.createWidgetView(item, section) is DeferredWidgetFrame)
        controller.resume()
        assertTrue(shadowOf(host).isListening)
        val view = manager.createWidgetView(item, section)!!
        assertSame(item, view.tag)
        assertSame(section, view.holder)

        // State flags 4, with a provider that has a configure screen, give a
        // PendingWidgetHostView.
        val pending = ResizableWidgetItem(core, state(4, provider("Notes", configure = true), flags = 4))
        widgets.putWidgetInfo(4, provider("Notes", configure = true))
        assertTrue(manager.createWidgetView(pending, section) is PendingWidgetHostView)

        shadowOf(host).setAppWidgetIdToAllocate(11)
        widgets.setAllowedToBindAppWidgets(true)
        // State flags 1 plus a config intent: building the view allocates and binds id 11, sets
        // bit 16 of cellCount and clears the intent.
        val restored = ResizableWidgetItem(core, state(4, info, flags = 1))
        restored.configIntent = Intent()
        assertNotNull(manager.createWidgetView(restored, section))
        assertEquals(11, restored.widgetId) // a fresh id, asked to be bound once
        assertEquals(16, restored.cellCount and 16)
        assertNull(restored.configIntent)

        assertNull(manager.createWidgetView(ResizableWidgetItem(core, state(99, info)), section)) // no provider: removed

        // In safe mode no widget view is built, even for an item that got one before.
        shadowOf(home.packageManager).setSafeMode(true)
        assertNull(manager.createWidgetView(item, section))
    }

    @Test
    fun sizingStorageAndRemoval() {
        val item = addHomeWidget(7)
        val root = FrameLayout(home).apply { layoutParams = ViewGroup.MarginLayoutParams(1000, 300) }
        root.layout(0, 0, 1000, 300)
        val widget = LauncherAppWidgetHostView(core)
        item.setWidthPercent(50)
        item.alignment = 1
        item.updateWidgetSize(root, widget, true)
        // 1000 + 16 + 48 wide without the end alignment's margins, less 32 of side padding, at 50%
        assertEquals(516, widget.layoutParams.width)
        assertEquals(-16, (root.layoutParams as ViewGroup.MarginLayoutParams).marginStart)
        // Shrinking to 1% with start alignment checks the lower width bound and START gravity.
        // Heights clamp to 100 at the low end and 400 at the high end here.
        item.setWidthPercent(1)
        item.setStartAligned(true)
        item.updateWidgetSize(root, widget, false)
        assertEquals(120, widget.layoutParams.width) // the minimum resize width
        assertEquals(android.view.Gravity.START, (widget.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(100, item.clampHeight(10))
        assertEquals(400, item.clampHeight(1000))

        // The DAO's alignment is set to 1 directly, then the manager writes 0. The wait reads the
        // row until that write lands, after which width, alignment and flags are all stored as
        // text.
        item.persistSize()
        item.saveFlags()
        core.database.widgetDao.updateAlignment(item.itemInfo.id, 1)
        manager.updateHomeWidgetAlignment(0)
        idleUntil { core.database.widgetDao.read(item.itemInfo.id)["alignment"] == "0" }
        val row = core.database.widgetDao.read(item.itemInfo.id)
        assertEquals(listOf("1", "0", "64"), listOf(row["width_percent"], row["alignment"], row["flags"]))

        val changed = mutableListOf<String>()
        manager.addWidgetCallback(object : LauncherAppWidgetHost.ProvidersListener { override fun onWidgetsChanged() { changed += "changed" } })
        // The host's provider-change hook is triggered by reflection, and each listener added
        // through the manager is called once.
        ReflectionHelpers.callInstanceMethod<Unit>(host, "onProvidersChanged")
        assertEquals(listOf("changed"), changed)

        // Removal clears the home item and the widget rows, while the item_states row for the item
        // remains with state 1.
        manager.removeWidget(item)
        idleUntil { homeWidget() == null }
        assertNull(homeWidget())
        assertTrue(core.database.widgetDao.getAllItems().isEmpty())
        core.database.readableDatabase.rawQuery("SELECT state FROM item_states WHERE _id = ?", arrayOf(item.itemInfo.id.toString())).use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.getInt(0))
        }
    }

    @Test
    fun previewScreensListProvidersAndBindTheirDelegates() {
        val item = addHomeWidget(1)
        val infos = listOf(provider("Clock"), provider("Notes"))
        val screen = SecondaryWidgetPreviewScreen(core, item, infos)
        core.dialogs.transitionTo(screen)
        // Two providers give three adapter items: a first item that is not a preview, then Clock
        // and Notes in the given order.
        idleUntil { core.dialogs.adapter.items.size == 3 }
        assertEquals(ScreenState.WIDGETS, core.dialogs.currentScreen)
        assertEquals(listOf(null, "Clock", "Notes"), core.dialogs.adapter.items.map { (it as? WidgetPreviewItem)?.info?.provider?.className?.substringAfterLast('.') })
        // The screen's extras text is the string the manager names with widgetResId.
        assertEquals(home.getString(manager.widgetResId()), screen.extras!!.text.toString())
        assertEquals(2131820972, manager.widgetResId())

        PrimaryWidgetScreen(core, item).bindView(core, View(home), screen.getItemList()[0], null)
        // The options click on the widget item opens a dialog built by DialogBuilder.
        item.onOptionClicked(R.id.menu_widget_options, View(home))
        assertTrue(core.dialogManager.current!!.model is DialogBuilder<*>)

        val list = home.findViewById<RecyclerView>(R.id.list)
        val holder = WidgetViewHolder(core, null, list)
        // bind puts its second argument in the title; reset empties it.
        holder.bind("badge", "price", null, null)
        assertEquals("price", holder.view.findViewById<android.widget.TextView>(R.id.title).text.toString())
        holder.reset()
        assertEquals("", holder.view.findViewById<android.widget.TextView>(R.id.title).text.toString())
    }
}
