/*
 * Wraps a NotificationController as an expandable list item, dated by the notification's post
 * time. List diffing, clicks, long clicks, scrolling and binding are each delegated to the
 * controller and the core's state and actions. The readOnly and swipeable options set at
 * construction control click handling and binding.
 */
package dralalio.launcher.notification

import android.view.View
import app.resources.DeviceInfo
import app.resources.ItemAdapter
import app.resources.ItemCallbacks
import app.resources.ItemDiffTarget
import app.resources.ItemStyle
import app.resources.ItemType
import app.resources.ViewHolderContract.ControllerHolder
import app.resources.ViewHolderContract.ItemViewHolder
import dralalio.launcher.notification.NotificationListener.NotificationHolder
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.AppFlags

class NotificationItem(core: LauncherCore,
					   val controller: NotificationController,
					   val holder: NotificationHolder,
					   override val viewType: Int,
					   private val readOnly: Boolean,
					   private val swipeable: Boolean) : ExpandableNotificationItem(core, ItemAdapter.NOTIFICATION, controller.notification.postTime, ItemStyle.NOTIFICATION.background()), ItemCallbacks {

	override fun onScrolled(dx: Int, dy: Int) {
		// Horizontal scroll distance reaches the core state only while the controller reports the
		// item as swipeable.
		if (controller.isSwipeable(core(), false)) {
			core().state().update(dx)
		}
	}

	init {
		// The starting status is 3 when the controller is already expanded and 0 otherwise.
		setStatus(if (controller.isExpanded()) 3 else 0)
	}

	override fun type(): ItemType = ItemType.NOTIFICATION

	override fun areItemsTheSame(other: ItemDiffTarget): Boolean {
		if (this === other) return true
		else if (other !is NotificationItem) return false
		// Identity for diffing depends only on the controller saying both refer to the same
		// notification.
		return controller.isSameNotification(other.controller)
	}

	override fun areContentsTheSame(other: ItemDiffTarget): Boolean {
		// Throws IllegalArgumentException if the differ passes anything other than a
		// NotificationItem.
		require(other is NotificationItem)
		return controller.isSameGroup(other.controller) && controller.hasSameContent(other.controller)
	}

	override fun onClick(holder: ItemViewHolder, view: View) {
		// A read-only item ignores clicks. Otherwise the open action runs only when the controller
		// accepts the clicked view and a swipe state is present.
		if (readOnly) {
			return
		} else if (controller.isClickable(core(), view)) {
			val swipe = core().state().swipe()
			if (swipe != null) {
				core().actions().open(core(), swipe.target(), this, controller)
			}
		}
	}

	override fun onLongClick(holder: ItemViewHolder, view: View): Boolean {
		// The long click is consumed only on tablets with the flag set. Returning false lets other
		// handlers see it.
		if (AppFlags.userSetImportanceFlag && DeviceInfo.Layout.isTablet()) {
			controller.showMenu(view)
			return true
		}
		return false
	}

	override fun onBind(holder: ItemViewHolder) {
		// The cast throws ClassCastException if the view holder is not a ControllerHolder.
		return controller.bind(core(), holder as ControllerHolder, swipeable)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NotificationItem) return false
		// Equality needs both the superclass check and equal controllers, and hashCode mixes the
		// same two parts.
		if (!super.equals(other)) return false
		return controller == other.controller
	}

	override fun hashCode(): Int {
		var result = super.hashCode()
		result = 31 * result + controller.hashCode()
		return result
	}
}
