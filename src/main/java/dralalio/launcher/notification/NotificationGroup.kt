/*
 * Groups notification messages that share one text, taking its sender from the first message
 * passed to the constructor. Further messages are appended in arrival order. An avatar for the
 * sender is built from the sender's icon, or else from their name.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import app.resources.AvatarDrawable
import app.resources.ResourceUtils
import app.resources.StringUtils
import dralalio.launcher.R

class NotificationGroup(private val text: CharSequence, message: NotificationMessage) {

	val messages: MutableList<NotificationMessage>
	val sender = message.sender

	init {
		messages = ArrayList(6)
		messages.add(message)
	}

	companion object

	fun addMessage(message: NotificationMessage) {
		messages.add(message)
	}

	/**
	 * Prefers the sender's icon when it loads. Otherwise it draws an avatar from a non-empty name
	 * on the fixed dark colour plus the given color. Returns null when there is no sender, no
	 * usable icon and no name.
	 */
	fun createAvatarDrawable(context: Context, color: Int): Drawable? {
		sender?.let { person ->
			person.icon?.let { icon ->
				icon.loadDrawable(context)?.let { return it }
			}
			person.name?.ifEmpty { null }?.let { name ->
				return AvatarDrawable(context,
						StringUtils.toStringValue(name),
						ResourceUtils.getColor(context, R.color.dark_a_80),
						color)
			}
		}
		return null
	}

	override fun toString(): String {
		return "AAL53xy6dtM9dEEU(JgLz=$text, PgLkyBiv=$sender, IAL53xy6duc=$messages)"
	}
}
