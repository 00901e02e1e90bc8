/*
 * Robolectric tests for the dialogs helper that owns the home list's adapter and current screen.
 * Screen transitions swap the adapter's items and detach the old screen, and items bind into view
 * holders. Toggle rows report taps to their callbacks, edit mode lets visible toggle rows be
 * reordered, and group changes are held back until the main looper runs. idle drains the looper
 * and forces a fixed 480 by 800 layout so view holders exist for lookup. changes records
 * item-changed notifications from the moment it is called.
 */
package app.resources

import common.ListItems
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.notification.ExpandableNotificationItem
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeListTest {
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val core = activity.core
    private val helper = core.dialogs
    private val list = activity.findViewById<RecyclerView>(R.id.list)

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Measuring and laying out by hand at 480 by 800 makes the list create its view holders
        // without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    private fun callback(block: (Long, Boolean) -> Unit) = object : Callback<Boolean> {
        override fun onCheckedChanged(id: Long, value: Boolean) = block(id, value)
    }

    /**
     * Wraps a one-by-one widget item for the package in a toggle row that starts checked. Passing
     * visible = false gives a row that can't be moved.
     */
    private fun toggle(pkg: String, callback: Callback<Boolean> = callback { _, _ -> }, visible: Boolean = true) =
        ToggleListItem(core, BaseWidgetItem(core, NotificationKey(pkg, null), SpanSpec(1, 1)), callback, true, span = false, visible = visible)

    /** Counts the adapter's item changes: position to payload. */
    private fun changes() = mutableListOf<Pair<Int, Any?>>().also { seen ->
        helper.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                seen += positionStart to payload
            }
        })
    }

    @Test
    fun screenTransitionsSwapTheScreenAndItsItems() {
        val home = helper.screenState
        assertTrue(home is HomeScreenState)
        assertEquals(ScreenState.HOME, helper.currentScreen)

        // transitionToFab returns true, detaches the previous home state and shows the tap and
        // swipe action rows. Calling it again returns false because the screen is already FAB.
        assertTrue(helper.transitionToFab())
        assertTrue(home.isDetached)
        assertEquals(listOf(helper.fabController.tapAction, helper.fabController.swipeAction), helper.adapter.items)
        assertFalse(helper.transitionToFab())
        // While suspended, ordinary transitions are refused, but forceTransitionToFab still goes
        // through.
        helper.suspended = true
        assertFalse(helper.transitionToDock())
        assertTrue(helper.forceTransitionToFab())
        helper.suspended = false
        assertTrue(helper.transitionToDock())
        assertEquals(ScreenState.DOCK, helper.currentScreen)
        // From the dock, transitionToHome reports success and ends on the SEARCH screen.
        assertTrue(helper.transitionToHome())
        assertEquals(ScreenState.SEARCH, helper.currentScreen)
        helper.openEditMode()
        assertEquals(ScreenState.EDIT, helper.currentScreen)

        // In edit mode, changing the swipe action preference switches to the ACTION screen, which
        // lists only the swipe row.
        core.preferences.edit().putString("dralalio.launcher.key.FAB_SWIPE_ACTION", "search").commit()
        assertEquals(ScreenState.ACTION, helper.currentScreen)
        assertEquals(listOf(helper.fabController.swipeAction), helper.adapter.items)
        core.preferences.edit().putString("dralalio.launcher.key.FAB_TAP_ACTION", "search").commit()
        assertEquals(ScreenState.ACTION, helper.currentScreen) // same key: refused as a repeat
        assertEquals(listOf(helper.fabController.swipeAction), helper.adapter.items)
        helper.forceTransitionToFab() // the FAB's rows show the actions set since
        // The tap row is recreated with the new subtitle. Equality compares the title resource and
        // the subtitle.
        assertEquals(TitledItem(core, R.string.fab_tap_action, subtitle = "search"), helper.adapter.items[0])

        val seen = mutableListOf<String>()
        // transitionTo accepts any screen item. addView and removeView forward to its attach and
        // detach hooks, in that order.
        helper.transitionTo(object : BaseLauncherItem(core, ScreenState.SECTION, emptyArray(), null) {
            override fun onViewAttached(view: View) { seen += "attached" }
            override fun onViewDetached(view: View) { seen += "detached" }
        })
        helper.addView(list)
        helper.removeView(list)
        assertEquals(listOf("attached", "detached"), seen)

        // A screen whose detach starts another transition is rejected. transitionTo throws
        // IllegalArgumentException with the message below instead of nesting the transitions.
        val reentrant = object : BaseLauncherItem(core, ScreenState.HOME, emptyArray(), null) {
            override fun detach() {
                helper.transitionToFab()
            }
        }
        assertEquals("Updated screen during screen transition",
            assertThrows(IllegalArgumentException::class.java) { helper.transitionTo(reentrant) }.message)
    }

    @Test
    fun itemsBindIntoTheirHoldersAndShowByTheirActiveFlag() {
        helper.transitionToFab()
        idle()
        // Position 0 of the FAB screen is the tap action row, bound as a titled holder. With no
        // subtitle, the subtitle view is GONE.
        val holder = list.findViewHolderForAdapterPosition(0) as ItemAdapter.TitledViewHolder
        assertEquals(activity.getString(R.string.fab_tap_action), holder.titleView().text.toString())
        assertEquals(View.GONE, holder.subtitleView().visibility)

        // An inactive item keeps its slot, but once rebound it is drawn INVISIBLE.
        helper.fabController.tapAction.setActive(false)
        helper.adapter.notifyItemChanged(0)
        idle()
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.visibility)

        val titled = TitledItem(core, subtitle = "sub")
        // areItemsTheSame matches two separately built items with the same content. Equality fails
        // when the subtitles differ.
        assertTrue(titled.areItemsTheSame(TitledItem(core, subtitle = "sub")))
        assertFalse(titled == TitledItem(core, subtitle = "other"))
    }

    @Test
    fun toggleRowsTellTheirCallbackAndTheIconPlaysTheHint() {
        val told = mutableListOf<Pair<Long, Boolean>>()
        val item = toggle("a", callback { id, checked -> told += id to checked })
        val changes = changes()
        helper.addItems(listOf(item, toggle("b")), false)
        idle()
        val holder = list.findViewHolderForAdapterPosition(0) as ListItems.ToggleViewHolder
        assertTrue(holder.switchView().isChecked)

        holder.itemView.performClick() // a tap flips the switch
        // The callback receives the row's item id and the new state, false. The adapter is
        // notified at position 0, so the switch rebinds unchecked.
        assertEquals(listOf(item.itemId() to false), told)
        assertEquals(0, changes.last().first)
        idle()
        assertFalse((list.findViewHolderForAdapterPosition(0) as ListItems.ToggleViewHolder).switchView().isChecked)

        // Tapping the icon does not toggle: the callback count stays at 1, and a toast shows the
        // hint text.
        holder.itemView.findViewById<View>(R.id.icon).performClick()
        assertEquals(1, told.size)
        assertEquals(2131821148, R.string.toggle_hint)
        assertEquals(activity.getString(R.string.toggle_hint), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyVisibleToggleRowsMoveAndOnlyWhereTheScreenSwaps() {
        helper.addItems(listOf(toggle("a"), toggle("b"), toggle("c", visible = false)), false)
        assertFalse(helper.canMoveItem(0, 1)) // the home screen doesn't reorder
        // In edit mode, a move is allowed only between two different visible rows. A move to the
        // same position, or onto the hidden row at 2, is refused.
        helper.transitionToEditMode()
        helper.addItems(listOf(toggle("a"), toggle("b"), toggle("c", visible = false)), false)
        assertTrue(helper.canMoveItem(0, 1))
        assertFalse(helper.canMoveItem(1, 1))
        assertFalse(helper.canMoveItem(0, 2))

        val rows = helper.adapter.items.toList()
        helper.relocateItem(0, 2) // the first row goes to the end, no row is lost
        // relocateItem removes the row and reinserts it at the target, shifting the others up: a,
        // b, c becomes b, c, a.
        assertEquals(listOf(rows[1], rows[2], rows[0]), helper.adapter.items)
        val changes = changes()
        rows[1].onDimensionsChanged(480, 800) // its own row is rebound
        // That row now sits at index 0, so the change is reported at 0 with no payload, and the
        // list still holds three rows.
        assertEquals(listOf(0 to null), changes)
        assertEquals(3, helper.adapter.items.size)
    }

    @Test
    fun groupChangesReachTheControllersInOneFlush() {
        helper.transitionToFab()
        val key = NotificationKey("a", null)
        // The toggle row for package a is added straight to the FAB controller's list, after the
        // tap and swipe rows, so it sits at index 2.
        helper.fabController.getItemList().add(toggle("a"))
        val changes = changes()
        // The three group changes, including a turned on and then off again, cause no adapter
        // change until the looper runs. Then a single change is reported at 2, the row for a.
        // Package b has no row and causes no change.
        helper.onGroupChanged(key, true)
        helper.onGroupChanged(NotificationKey("b", null), true)
        helper.onGroupChanged(key, false)
        assertTrue(changes.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2 to null), changes)
    }
}
