/*
 * Turns an array of parcelables into messaging-notification entries that carry text, a timestamp,
 * an optional sender and optional image data. fromBundles skips anything that is not a Bundle, and
 * fromBundle converts each remaining bundle that has both a text and a time key. The sender is
 * read as a Person or as a plain name, depending on AppFlags.usePersons. Image data is attached
 * only when DeviceInfo.supportsImages() is true and both type and uri keys exist. loadImage later
 * resolves the stored uri into a Drawable.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.Person
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import app.resources.DeviceInfo
import dralalio.launcher.util.AppFlags
import java.io.IOException

/**
 * Represents a message that is shown in a messaging-style notification.
 *
 *
 */
class NotificationMessage(
    val text: CharSequence?,
    private val timestamp: Long,
    val sender: androidx.core.app.Person?
) : Notification.Style() {

    /**
     * Both fields are null until setImageData runs, and isImage needs both of them.
     */
    private var mimeType: String? = null
    private var imageUri: Uri? = null

    fun setImageData(type: String?, uri: Uri?): NotificationMessage {
        mimeType = type
        imageUri = uri
        return this
    }

    fun loadImage(context: Context): Drawable? {
        // Without a uri, this returns null before touching the context.
        val uri = imageUri ?: return null

        // IOException and SecurityException are printed and turned into null; other exceptions
        // propagate.
        return try {
            UriDrawableLoader.loadDrawable(uri, context.applicationContext)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Prefers the sender's name and falls back to its uri; null if there is no sender or both are
     * absent.
     */
    val senderName: CharSequence?
        get() = sender?.let { it.name ?: it.uri }

    val isImage: Boolean
        get() {
            val uri = imageUri
            val mimeType = mimeType

            // For example, "image/png" gives true, while "text/plain" or a null type gives false.
            return uri != null && mimeType != null && mimeType.startsWith("image/")
        }

    /**
     * Only the text is compared, so a change of timestamp, sender or image alone does not count.
     */
    override fun areNotificationsVisiblyDifferent(other: Notification.Style?) = other !is NotificationMessage || other.text != text

    override fun toString(): String {
        return "AAL53xy6dtcgdkQFfw(OQLy2A=$text, OQ7nyQ6pcvk/=$timestamp, PgLkyBiv=$sender)"
    }

    companion object {

        fun fromBundles(bundles: Array<Parcelable>): List<NotificationMessage> {
            // Input order is kept, and three parcelables with one non-Bundle yield at most two
            // messages.
            val res: MutableList<NotificationMessage> = ArrayList<NotificationMessage>(bundles.size)

            for (i in bundles.indices) {
                if (bundles[i] !is Bundle) continue

                fromBundle(bundles[i] as Bundle)?.let { res.add(it) }
            }

            return res
        }

        private fun fromBundle(bundle: Bundle): NotificationMessage? {
            try {
                if (bundle.containsKey("text") && bundle.containsKey("time")) {
                    val sender: androidx.core.app.Person? = if (AppFlags.usePersons) {
                        bundle.getParcelable<Person?>("sender_person")
                            ?.let { androidx.core.app.Person.fromAndroidPerson(it) }
                    } else {
                        bundle.getCharSequence("sender")?.let {
                            val personBuilder = androidx.core.app.Person.Builder()

                            personBuilder.setName(it)

                            personBuilder.build()
                        }
                    }

                    val message = NotificationMessage(
                        bundle.getCharSequence("text"),
                        bundle.getLong("time"),
                        sender
                    )

                    if (DeviceInfo.supportsImages()) {
                        if (bundle.containsKey("type") && bundle.containsKey("uri")) {
                            // If the uri value is not a Uri, the cast throws ClassCastException,
                            // which drops the whole message.
                            message.setImageData(bundle.getString("type"), bundle.getParcelable("uri") as Uri?)
                        }
                    }

                    return message
                }
            } catch (e: ClassCastException) {
            }

            // Reached when text or time is missing or a cast failed.
            return null
        }
    }

}
