package dralalio.launcher.notification

import app.resources.ItemAdapter
import app.resources.ItemDiffTarget
import dralalio.launcher.core.LauncherCore

/**
 * A notification row that shows how long ago it was posted, so it is rebound as that text changes.
 */
abstract class ExpandableNotificationItem(core: LauncherCore, viewType: Int, postTime: Long, itemKey: Long) :
    ItemDiffTarget(core, viewType, itemKey) {
    val tracker = RefreshTracker(postTime)

    protected fun setStatus(status: Int) {
        extraFlags = status
    }

    /** Bound now: the minutes shown are those of now. */
    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        tracker.isRefreshDue(System.currentTimeMillis())
    }

    /** When a row posted at [postTime] next needs its "time ago" text updated. */
    class RefreshTracker(private val postTime: Long) {
        private var shownMinutes = -1L

        /** Due when the whole minutes since posting differ from those last shown. */
        fun isRefreshDue(tickBase: Long): Boolean {
            val minutes = (tickBase - postTime) / 60_000
            if (minutes == shownMinutes) return false
            shownMinutes = minutes
            return true
        }
    }
}
