/*
 * Drives the notification listener service with hand-built StatusBarNotifications and a RankingMap
 * kept in step with them, then checks how posts, removals and ranking updates reach per-app queues
 * in the tracker, the home list, the holder and the message model. Posted changes are applied in
 * batches, so most tests post through the service, advance the main looper past the 250 ms window
 * and then read a queue by package and current user. A change listener registered in init records
 * every group change in told. After each test the listener is disconnected so that its static
 * state does not carry over.
 */
package dralalio.launcher.notification

import org.junit.After
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.PendingIntent
import android.app.Person
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.drawable.IconCompat
import app.resources.AvatarDrawable
import app.resources.ItemAdapter
import app.resources.NotificationKey
import app.resources.ViewHolderContract
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers.setField
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val core = app.core
    /**
     * Each onGroupChanged call is appended in order, as the package name paired with the summary
     * flag.
     */
    private val told = mutableListOf<Pair<String, Boolean>>()

    /**
     * Property initializers and init blocks run in declaration order, so the dots setting and this
     * listener are in place before the activity and service below are created.
     */
    init {
        core.preferences.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true).commit()
        core.notificationManager.addListener(object : NotificationManager.ChangeListener {
            override fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession) {}
            override fun onGroupChanged(key: NotificationKey, isSummary: Boolean) {
                told += key.packageName to isSummary
            }
        })
    }

    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val controller = Robolectric.buildService(NotificationListener::class.java).create()
    private val service = controller.get().also { it.onListenerConnected() }
    private val rankings = LinkedHashMap<String, Ranking>()

    /**
     * Advances the main looper's clock by ms and runs every message due within that span, which is
     * how the tests step across the batching window.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds a notification on channel "c" whose content intent action is "open <id>" and whose
     * post time defaults to the id, so a higher id counts as newer. It also stores a matching
     * Ranking in rankings under the notification's key, replacing any earlier ranking for the same
     * key.
     */
    private fun sbn(pkg: String, id: Int, group: String? = null, summary: Boolean = false, time: Long = id.toLong(),
                    badge: Boolean = true, importance: Int = IMPORTANCE_DEFAULT, ongoing: Boolean = false): StatusBarNotification {
        val notification = Notification.Builder(app, "c").setContentTitle("title $id").setContentText("text $id")
            .setGroup(group).setGroupSummary(summary).setOngoing(ongoing)
            .setContentIntent(PendingIntent.getActivity(app, id, Intent("open $id"), PendingIntent.FLAG_IMMUTABLE)).build()
        val sbn = StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null, time)
        // Ranking has no public setters, so its key, badge, importance and channel are written
        // into private fields by reflection.
        rankings[sbn.key] = Ranking().also {
            setField(it, "mKey", sbn.key)
            setField(it, "mShowBadge", badge)
            setField(it, "mImportance", importance)
            setField(it, "mChannel", NotificationChannel("c", "Channel", importance))
        }
        return sbn
    }

    /**
     * Builds a fresh RankingMap over every ranking created so far, in insertion order, so each
     * call also carries the rankings of all earlier notifications.
     */
    private fun map() = RankingMap(rankings.values.toTypedArray())

    /** The listener outlives the test (its instance is static): disconnected, it holds nothing for the next. */
    @After
    fun disconnect() {
        service.onListenerDisconnected()
        idle(1000)
    }

    /**
     * Each notification is posted with its own snapshot of the ranking map, taken at the moment of
     * the call.
     */
    private fun post(vararg sbns: StatusBarNotification) = sbns.forEach { service.onNotificationPosted(it, map()) }

    /**
     * Returns the tracker's group for the package under the current user, or null when no group
     * has been built yet.
     */
    private fun queue(pkg: String) = service.tracker.getGroup(NotificationKey(pkg, Process.myUserHandle()))

    @Test
    fun postedNotificationsGatherIntoPerAppQueuesEvery250Ms() {
        post(sbn("a", 1), sbn("a", 2), sbn("b", 3))
        // All three posts fall into the same batch: after 249 ms nothing is applied, and one more
        // millisecond applies the whole batch, leaving app a with two controllers.
        idle(249)
        assertNull(queue("a"))
        idle(1)
        assertEquals(2, queue("a")!!.getControllers().size)
        // There is one change per post, two for a and one for b, and each is reported with the
        // summary flag set to true.
        assertEquals(listOf("a" to true, "a" to true, "b" to true), told) // the newer one tops its queue

        // The removal waits until the next post flushes it, so a drops to one controller at once,
        // while b's new post still waits for its own 250 ms window.
        service.onNotificationRemoved(sbn("a", 1))
        post(sbn("b", 4)) // the waiting removal is applied first
        assertEquals(1, queue("a")!!.getControllers().size)
        idle(250)
        assertEquals(2, queue("b")!!.getControllers().size)

        // Disconnecting clears the tracker immediately, without any idling.
        service.onListenerDisconnected()
        assertNull(queue("b"))
    }

    @Test
    fun theHomeListsEachAppsTopNotificationRebindsTheDueOnesOnATickAndOpensOneOnClick() {
        val now = System.currentTimeMillis()
        // a was posted 90 s ago and b 10 s ago as an ongoing notification.
        post(sbn("a", 1, time = now - 90_000), sbn("b", 2, time = now - 10_000, ongoing = true))
        idle(250)
        val list = home.findViewById<RecyclerView>(R.id.list)
        // The RecyclerView is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Holds the package names in adapter order, so each app's position is found without
        // assuming any sort order.
        val rows = core.dialogs.adapter.items.map { (it as NotificationItem).controller.notification.packageName }
        assertEquals(setOf("a", "b"), rows.toSet())
        val b = list.findViewHolderForAdapterPosition(rows.indexOf("b"))!!.itemView
        assertFalse(b.isLongClickable) // ongoing: not swipeable

        val rebound = mutableListOf<Int>()
        // Only onItemRangeChanged calls that carry a payload are recorded, so rebound lists the
        // positions the tick refreshed in place.
        core.dialogs.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { rebound += positionStart }
        })
        // Ticking 40 s ahead moves a from 90 s to 130 s, which crosses a whole minute, while b
        // moves from 10 s to 50 s and stays under one.
        core.stateHolder.tick(now + 40_000)
        assertEquals(listOf(rows.indexOf("a")), rebound) // a minute on for the older one only

        // Clicking b's row starts its content intent, whose action sbn set to "open 2".
        b.performClick()
        assertEquals("open 2", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aQueuesTopFollowsItsRules() {
        // quiet is posted with its badge off: a queue is built for it, but it has no top.
        post(sbn("quiet", 1, badge = false))
        // g gets a summary with id 1 and one child with id 2.
        post(sbn("g", 1, "grp", summary = true), sbn("g", 2, "grp"))
        idle(250)
        assertNull(queue("quiet")!!.top)
        assertEquals(2, queue("g")!!.top!!.notification.id) // a summary of one is skipped
        // A third child gives the group two entries, and the summary then tops the queue.
        post(sbn("g", 3, "grp"))
        idle(250)
        assertEquals(1, queue("g")!!.top!!.notification.id) // a summary before single entries

        // The explicit times 1 and 2 make id 2 the newer notification.
        post(sbn("h", 1, time = 1), sbn("h", 2, time = 2))
        idle(250)
        val h = queue("h")!!
        assertEquals(2, h.top!!.notification.id) // the newer first
        // After the top is dismissed and added back, id 1 takes the top, so a dismissed controller
        // does not return to the top.
        h.top!!.dismiss()
        h.add(h.top!!)
        assertEquals(1, h.top!!.notification.id)
        // dismissAll marks every controller in the queue as dismissed.
        h.dismissAll()
        assertTrue(h.getControllers().all { it.isDismissed })
    }

    @Test
    fun changesWithoutAHolderWaitUntilOneAttaches() {
        // With no holder attached, the batch still runs but told stays empty; the pending change
        // is delivered only when setHolderAndAttach is called.
        NotificationListener.detachHolder()
        post(sbn("a", 1))
        idle(250)
        assertTrue(told.isEmpty())
        val stores = mutableListOf<NotificationTracker>()
        // This holder delegates everything to the core's notification manager except setStore,
        // which records each tracker it receives.
        NotificationListener.setHolderAndAttach(object : NotificationListener.NotificationHolder by core.notificationManager {
            override fun setStore(tracker: NotificationTracker) { stores += tracker }
        })
        assertEquals(listOf("a" to true), told)
        assertEquals(listOf(service.tracker), stores) // attached while connected, it gets the tracker too
    }

    @Test
    fun rankingUpdatesReplaceOnlyChangedControllersAndDotsOffEmptiesTheTracker() {
        post(sbn("a", 1), sbn("a", 2))
        idle(250)
        // Sorting by id before destructuring yields the controllers for ids 1 and 2.
        val (first, second) = queue("a")!!.getControllers().sortedBy { it.notification.id }
        // Calling sbn again only replaces the ranking stored for a's id 2, now with
        // IMPORTANCE_HIGH; the notification it returns is dropped.
        sbn("a", 2, importance = IMPORTANCE_HIGH)
        // The ranking update replaces only the controller whose ranking changed: id 1 keeps the
        // same object, while id 2 gets a new one.
        service.onNotificationRankingUpdate(map())
        val now = queue("a")!!.getControllers().sortedBy { it.notification.id }
        assertSame(first, now[0])
        assertNotSame(second, now[1])
        assertEquals(IMPORTANCE_HIGH, now[1].getRanking().importance)

        // Turning dots off empties the tracker as soon as the commit happens, with no idling
        // needed.
        core.preferences.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false).commit()
        assertNull(queue("a"))
    }

    @Test
    fun cancellingGoesThroughTheHost() {
        val posted = sbn("a", 1)
        // The shadow must hold the notification as active, so that cancelController has something
        // to remove from activeNotifications.
        shadowOf(service).addActiveNotification(posted)
        post(posted)
        idle(250)
        service.cancelController(queue("a")!!.getControllers().single())
        assertTrue(service.activeNotifications.isEmpty())
    }

    @Test
    fun messagesComeFromCompleteBundles() {
        val uri = Uri.parse("content://nowhere/image")
        // Five parcelables are built: a complete bundle with a sender, an Intent that is not a
        // Bundle, a bundle without a time, an image bundle with both type and uri, and a bundle
        // with a type but no uri. fromBundles keeps only the three that have both text and time.
        val bundles = arrayOf<android.os.Parcelable>(
            Bundle().apply { putCharSequence("text", "hi"); putLong("time", 1); putParcelable("sender_person", Person.Builder().setName("Ann").build()) },
            Intent(),
            Bundle().apply { putCharSequence("text", "no time") },
            Bundle().apply { putCharSequence("text", "pic"); putLong("time", 2); putString("type", "image/png"); putParcelable("uri", uri) },
            Bundle().apply { putCharSequence("text", "typed"); putLong("time", 3); putString("type", "image/png") },
        )
        val messages = NotificationMessage.fromBundles(bundles)
        assertEquals(listOf("hi", "pic", "typed"), messages.map { it.text })
        assertEquals("Ann", messages[0].senderName)
        assertNull(messages[1].senderName)
        // isImage is true only for the message that has both a type and a uri.
        assertEquals(listOf(false, true, false), messages.map { it.isImage })
        // Opening the uri throws SecurityException, and loadImage returns null instead of letting
        // the exception propagate.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { throw SecurityException("not granted") }
        assertNull(messages[1].loadImage(app))

        // A message without a sender gives no avatar, a named sender gives an AvatarDrawable
        // showing the first letter of the name, and a sender with an icon gives a BitmapDrawable.
        assertNull(NotificationGroup("chat", messages[1]).createAvatarDrawable(app, 0))
        val named = NotificationGroup("chat", messages[0]).createAvatarDrawable(app, 0)
        assertEquals("A", (named as AvatarDrawable).initial)
        val icon = IconCompat.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val pictured = NotificationMessage("x", 0, androidx.core.app.Person.Builder().setName("Bo").setIcon(icon).build())
        assertTrue(NotificationGroup("chat", pictured).createAvatarDrawable(app, 0) is BitmapDrawable)
    }

    @Test
    fun theNotificationRowBindsOpensAndOffersAMenuOnTablets() {
        // The content intent targets a real Activity class, so the started intent carries a
        // component that the test can check.
        val intent = PendingIntent.getActivity(app, 0, Intent(app, Activity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val posted = sbn("a", 1).apply { notification.contentIntent = intent }
        post(posted)
        idle(250)
        val controller = queue("a")!!.getControllers().single()
        // The two items differ only in the fifth argument, which is true for readOnly, and
        // areItemsTheSame still treats them as the same item.
        val item = NotificationItem(core, controller, core.notificationManager, ItemAdapter.NOTIFICATION, false, true)
        val readOnly = NotificationItem(core, controller, core.notificationManager, ItemAdapter.NOTIFICATION, true, true)
        assertTrue(item.areItemsTheSame(readOnly))

        val holder = core.dialogs.adapter.onCreateViewHolder(FrameLayout(home), ItemAdapter.NOTIFICATION) as ViewHolderContract.ControllerHolder
        item.onBind(holder)
        assertEquals("title 1", holder.title().text.toString())
        assertEquals("text 1", holder.text().text.toString())

        // The item built with true ignores the click, while the other item starts the content
        // intent.
        readOnly.onClick(holder, holder.itemView)
        assertNull(shadowOf(app).nextStartedActivity)
        item.onClick(holder, holder.itemView)
        assertEquals(Activity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // With the default configuration a long click returns false; after the sw600dp qualifier
        // is set it returns true and shows a popup menu whose first entry is the dismiss string.
        assertFalse(item.onLongClick(holder, holder.itemView))
        RuntimeEnvironment.setQualifiers("sw600dp")
        // The anchor is set as the activity's content so that it is attached to a window before
        // the popup is shown.
        val anchor = View(home).also { home.setContentView(it) }
        assertTrue(item.onLongClick(holder, anchor))
        assertEquals(app.getString(R.string.dismiss), ShadowPopupMenu.getLatestPopupMenu().menu.getItem(0).title)
    }
}
