/*
 * Mirrors the device's active notifications into a NotificationTracker as NotificationController
 * objects and keeps a MediaSessionWatcher in step, so that an attached NotificationHolder can show
 * them. Posts and removals are queued in pendingNotifications and applied together by
 * flushRunnable 250 ms after the first one. A batch holds only one kind of change, and a change of
 * the other kind first flushes it synchronously through cancelPending. Each callback runs inline
 * when AppFlags.directDispatch is set, or otherwise is posted to the main-looper handler, so all
 * of this state is touched in callback order. onCreate must run before the connect callbacks,
 * because they use the lateinit fields it sets.
 */
package dralalio.launcher.notification

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import common.FeatureFlags
import app.resources.NotificationKey
import common.logError
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.SwitchCaseException
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationListener : NotificationListenerService(), MediaSessionManager.OnActiveSessionsChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    @SuppressLint("StaticFieldLeak")
    companion object {
        private var instance: NotificationListener? = null
        fun getInstance(): NotificationListener? {
            return instance
        }
        fun setInstance(v: NotificationListener?) {
            instance = v
        }
        private var holder: NotificationHolder? = null
        fun getHolder(): NotificationHolder? {
            return holder
        }
        fun setHolder(v: NotificationHolder?) {
            holder = v
        }
        /**
         * RankingMap.getRanking fills the passed Ranking for the key and reports whether the key
         * was found, so a null map or an unknown key gives false.
         */
        fun isRankingMatched(notification: StatusBarNotification, rankingMap: RankingMap?, ranking: Ranking): Boolean {
            return rankingMap?.getRanking(notification.key, ranking) ?: false
        }
        fun componentName(context: Context): ComponentName {
            return ComponentName(context, NotificationListener::class.java)
        }
        /**
         * Reads instance at call time, so it attaches only while a listener is connected.
         */
        fun setHolderAndAttach(holder: NotificationHolder) {
            setHolder(holder)
            // Attaches only while a listener is connected, handing the holder the tracker as
            // onListenerConnected does; otherwise onListenerConnected attaches the stored holder.
            getInstance()?.let {
                holder.setStore(it.tracker)
                it.attachPendingState(holder)
            }
        }
        /**
         * Drops the static holder and, when a listener is connected, unhooks it from the tracker
         * and media watcher.
         */
        fun detachHolder() {
            setHolder(null)
            getInstance()?.clearPending()
        }
    }

    /**
     * Kind of the batch now waiting in pendingNotifications; the state field is null when no batch
     * is scheduled.
     */
    enum class ListenerState {
        POSTED,
        REMOVED
    }

    lateinit var mediaSessions: MediaSessionWatcher
    lateinit var preferences: SharedPreferences
    private lateinit var context: Context
    private var dotsEnabled = true
    val tracker = NotificationTracker()
    /**
     * One reusable lookup key, overwritten by findController on each call.
     */
    private val key = NotificationKey()
    /**
     * Keyed by notification key, so a repeated key replaces the earlier entry but keeps its
     * original insertion position.
     */
    private val pendingNotifications = LinkedHashMap<String, StatusBarNotification>()
    /**
     * Shared out-parameter that RankingMap.getRanking overwrites; a NotificationRanking is built
     * from it right after each fill.
     */
    private var ranking = Ranking()
    /**
     * Controllers whose rank and timestamp were set while no holder was attached; they are
     * delivered when a holder attaches.
     */
    private val toNotify = arrayListOf<NotificationController>()
    private var connected = false
    /**
     * Set by a ranking update and cleared only once reportRankingUpdate has applied it, so an
     * update received without a holder is applied on the next attach.
     */
    private var rankingPending = false
    private var rankingMap: RankingMap? = null
    private var state: ListenerState? = null
    private lateinit var pendingState: PendingState
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        if (AppFlags.directDispatch) {
            context = applicationContext
            preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            preferences.registerOnSharedPreferenceChangeListener(this)
            // Dots default to off until the preference is written.
            dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
            mediaSessions = MediaSessionWatcher(this)
            pendingState = PendingState(this)
        } else {
            handler.post {
                context = applicationContext
                preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                preferences.registerOnSharedPreferenceChangeListener(this)
                dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
                mediaSessions = MediaSessionWatcher(this)
                pendingState = PendingState(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (AppFlags.directDispatch) {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
            pendingState.destroy()
        } else {
            handler.post {
                preferences.unregisterOnSharedPreferenceChangeListener(this)
                pendingState.destroy()
            }
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        if (AppFlags.directDispatch) {
            setInstance(this)
            connected = true
            mediaSessions.start()
            // refreshAll runs before the holder is handed the tracker, so the holder's first
            // attach already sees the queued batch rather than an empty tracker in between.
            refreshAll()
            getHolder()?.let {
                it.setStore(tracker)
                attachPendingState(it)
            }
        } else {
            handler.post {
                setInstance(this)
                connected = true
                mediaSessions.start()
                refreshAll()
                getHolder()?.let {
                    it.setStore(tracker)
                    attachPendingState(it)
                }
            }
        }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        if (AppFlags.directDispatch) {
            // Flushes any queued batch while connected is still true, leaving no scheduled
            // runnable behind, before the tracker and media state are cleared.
            cancelPending()
            setInstance(null)
            connected = false
            tracker.clear()
            mediaSessions.clear()
        } else {
            handler.post {
                cancelPending()
                setInstance(null)
                connected = false
                tracker.clear()
                mediaSessions.clear()
            }
        }
    }

    /**
     * Reads through the preferences field rather than sharedPrefs, and ignores every other key.
     */
    override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
        when (key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
                dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
                refreshAll()
            }
        }
    }

    /**
     * Rebuilds the tracker from scratch. With dots off it stays empty. Otherwise each active
     * notification joins one POSTED batch: for three active notifications, the first schedules the
     * flush and the other two are added to the same map.
     */
    fun refreshAll() {
        cancelPending()
        tracker.clear()
        if (!dotsEnabled) return
        // A null result from activeNotifications() leaves the tracker cleared.
        val active = this.activeNotifications() ?: return
        val rankingMap = this.currentRanking
        active.forEach {
            postChange(it, rankingMap)
        }
    }

    private fun postChange(statusBarNotification: StatusBarNotification, rankingMap: RankingMap?) {
        // Posts that arrive without a map keep the last known one.
        if (rankingMap != null) {
            this.rankingMap = rankingMap
        }
        // Flushes a pending removal batch first, so one batch never mixes posts and removals; the
        // flush also empties the map, so a new batch starts below.
        if (state == ListenerState.REMOVED) {
            cancelPending()
        }
        // Only the first change of a batch schedules the flush; later ones ride along until it
        // fires.
        if (pendingNotifications.isEmpty()) {
            state = ListenerState.POSTED
            handler.postDelayed(flushRunnable, 250)
        }
        pendingNotifications[statusBarNotification.key] = statusBarNotification
    }

    // Changes of one kind are collected for 250 ms and then applied together.
    private val flushRunnable = Runnable {
        // A null state cannot reach the when: cancelPending returns early when state is null, and
        // a flush is scheduled only right after state is set.
        val currentState = state ?: throw SwitchCaseException(null)
        when (currentState) {
            ListenerState.POSTED ->
                pendingNotifications.values.forEach {
                    // Posts missing from the ranking map are dropped. For found ones, the filled
                    // ranking is captured in a NotificationRanking before the next iteration
                    // overwrites it.
                    if (isRankingMatched(it, rankingMap, ranking)) {
                        val rankingVal = NotificationRanking(it, ranking)
                        val controller = NotificationController(context, it, rankingVal)
                        if (connected) {
                            addToPending(controller)
                        }
                    }
                }
            ListenerState.REMOVED ->
                pendingNotifications.values.forEach {
                    if (connected) {
                        val controller = findController(it)
                        if (controller != null) {
                            removeController(controller)
                        }
                    }
                }
        }
        // Resetting the state and the map marks that no batch is pending, so the next change
        // schedules a new flush.
        state = null
        pendingNotifications.clear()
    }

    private fun addToPending(controller: NotificationController) {
        if (!dotsEnabled) return
        // Controllers that pendingState reports as pending are not added to the tracker or media
        // watcher.
        if (pendingState.isPending(controller)) return
        tracker.add(controller)
        mediaSessions.update(controller, true)
    }

    private fun removeController(controller: NotificationController) {
        if (!dotsEnabled) return
        tracker.remove(controller)
        mediaSessions.update(controller, false)
    }

    /**
     * Hooks the holder up as the tracker's and media watcher's listener, then applies a deferred
     * ranking update and delivers queued toNotify controllers.
     */
    private fun attachPendingState(holder: NotificationHolder) {
        tracker.attach(holder)
        mediaSessions.attach(holder)
        reportRankingUpdate()
        if (toNotify.isNotEmpty()) {
            clearController(holder)
        }
    }

    /**
     * Runs a scheduled batch now instead of after the delay, so callers read an up-to-date
     * tracker; it does nothing when no batch is queued.
     */
    private fun cancelPending() {
        state ?: return
        handler.removeCallbacks(flushRunnable)
        flushRunnable.run()
    }

    /**
     * For an active controller with a user, the suspended owner found by ownerOf is cancelled
     * first, then the controller's own key. If either cancel throws, the controller is removed
     * locally and the error logged. The result is true in every case.
     */
    fun cancelController(controller: NotificationController): Boolean {
        cancelPending()
        val key = controller.key
        try {
            if (!controller.isSuspended && controller.user != null) {
                ownerOf(controller)?.let {
                    cancelNotification(it.key)
                }
            }
            cancelNotification(key)
        } catch (e: Exception) {
            removeController(controller)
            e.logError()
        }
        return true
    }

    /**
     * Looks up the group through the shared key, then returns the first controller matching both
     * the key string and its hash.
     */
    private fun findController(statusBarNotification: StatusBarNotification): NotificationController? {
        key.updateFrom(statusBarNotification)
        val controllerGroup = tracker.getGroup(key) ?: return null
        var result: NotificationController? = null
        val notificationKey = statusBarNotification.key
        val hashCode = notificationKey.hashCode()
        val group = controllerGroup.getControllers()
        for (controller in group) {
            if (controller.matches(notificationKey, hashCode)) {
                result = controller
                break
            }
        }
        return result
    }

    // Returns the first suspended controller with the same user, or null when another active controller shares that user.
    private fun ownerOf(controller: NotificationController): NotificationController? {
        val controllerGroup = tracker.getGroup(controller.groupKey)
        // A missing group, or one with a single member, has no other controller to own this one.
        if (controllerGroup != null && controllerGroup.getControllers().size != 1) {
            var owner: NotificationController? = null
            val user = controller.user
            // Example: a group holds A (active, user u), B (suspended, u) and C (suspended, u).
            // For A this returns B. With a further active D of user u, it returns null.
            for (other in controllerGroup.getControllers()) {
                if (user == other.user) {
                    if (other.isSuspended) {
                        if (owner == null) owner = other
                    } else if (controller != other) return null
                }
            }
            return owner
        }
        return null
    }

    /**
     * Reads the platform's activeNotifications property. SecurityException and OutOfMemoryError
     * give null without logging; any other exception is logged and also gives null.
     */
    private fun activeNotifications(): Array<StatusBarNotification>? {
        var values: Array<StatusBarNotification>? = null
        try {
            values = this.activeNotifications
        } catch (e: SecurityException) {
        } catch (e: OutOfMemoryError) {
        } catch (e: Exception) {
            e.logError()
        }
        return values
    }

    private fun clearController(holder: NotificationHolder) {
        // Hands the holder a copy, so clearing toNotify afterwards does not empty the list it
        // received.
        holder.update(ArrayList<NotificationController>(toNotify))
        toNotify.clear()
    }

    private fun clearPending() {
        tracker.attach(null)
        mediaSessions.attach(null)
    }

    private fun setRanking(statusBarNotification: StatusBarNotification, ranking: Int) {
        // With removal tracking off, nothing is recorded. The int reaching here is the reason
        // argument of the three-argument onNotificationRemoved.
        if (!FeatureFlags.isRemovalTrackingEnabled()) return
        findController(statusBarNotification)?.let {
            it.setRank(ranking)
            it.setTimestamp(System.currentTimeMillis())
            toNotify.add(it)
            // Delivers at once when a holder is attached; otherwise the controller waits in
            // toNotify until attachPendingState.
            getHolder()?.let(this::clearController)
        }
    }

    private fun reportRankingUpdate() {
        // An early return here leaves rankingPending true, so the update is retried on the next
        // attach.
        if (!rankingPending) return
        if (!dotsEnabled) return
        // Flushes first, so controllers from a queued post are included in the comparison.
        cancelPending()
        val rankingMap = rankingMap ?: return
        val changedList = arrayListOf<NotificationController>()
        tracker.getGroups().forEach {
            val controllers = it.getControllers()
            controllers.forEach {
                if (rankingMap.getRanking(it.key, ranking)) {
                    val rankingVal = NotificationRanking(it.notification, ranking)
                    // Only controllers whose ranking differs get a replacement controller.
                    // Controllers absent from the map are left as they are.
                    if (it.getRanking() != rankingVal) {
                        changedList.add(NotificationController(it, rankingVal))
                    }
                }
            }
        }
        changedList.forEach(this::addToPending)
        rankingPending = false
    }

    // Recomputes custom smart actions off the main thread and re-adds the controllers still present in the group.
    suspend fun addCustomSmartActions(notificationKey: NotificationKey) {
        val controllers = tracker.getGroup(notificationKey)?.getControllers() ?: return
        // Snapshots the list before leaving the main thread, since the tracker may change while
        // the work runs on Dispatchers.Default.
        val toUpdate = ArrayList(controllers)
        val updated = withContext(Dispatchers.Default) {
            // Controllers for which withCustomSmartActions returns null are dropped.
            toUpdate.mapNotNull { it.withCustomSmartActions() }
        }
        if (updated.isEmpty()) return
        // Re-reads the group after the suspension: if the group is gone, or a controller has no
        // equal left in it, that result is discarded.
        val current = tracker.getGroup(notificationKey)?.getControllers() ?: return
        if (!dotsEnabled) return
        for (controller in updated) {
            if (current.contains(controller)) {
                tracker.add(controller)
                mediaSessions.update(controller, true)
            }
        }
    }

    fun matchesCurrentRanking(notification: StatusBarNotification, ranking: Ranking): Boolean {
        // Checks against the service's live currentRanking rather than the cached rankingMap.
        return isRankingMatched(notification, currentRanking, ranking)
    }

    private fun dispatchPosted(statusBarNotification: StatusBarNotification?, rankingMap: RankingMap?) {
        if (statusBarNotification == null) return
        if (AppFlags.directDispatch) {
            postChange(statusBarNotification, rankingMap)
        } else {
            handler.post {
                postChange(statusBarNotification, rankingMap)
            }
        }
    }

    private fun dispatchRemoved(statusBarNotification: StatusBarNotification?, ranking: Int?) {
        if (statusBarNotification == null) return
        if (AppFlags.directDispatch) {
            // Mirrors postChange for removals: a queued post batch is flushed first. setRanking
            // then runs before the removal is queued, so findController still sees the controller
            // in the tracker.
            if (state == ListenerState.POSTED) {
                cancelPending()
            }
            if (ranking != null) {
                setRanking(statusBarNotification, ranking)
            }
            if (pendingNotifications.isEmpty()) {
                state = ListenerState.REMOVED
                handler.postDelayed(flushRunnable, 250)
            }
            pendingNotifications[statusBarNotification.key] = statusBarNotification
        } else {
            handler.post {
                if (state == ListenerState.POSTED) {
                    cancelPending()
                }
                if (ranking != null) {
                    setRanking(statusBarNotification, ranking)
                }
                if (pendingNotifications.isEmpty()) {
                    state = ListenerState.REMOVED
                    handler.postDelayed(flushRunnable, 250)
                }
                pendingNotifications[statusBarNotification.key] = statusBarNotification
            }
        }
    }

    /**
     * A null session list is treated as empty.
     */
    override fun onActiveSessionsChanged(sessions: MutableList<MediaController>?) {
        if (AppFlags.directDispatch) {
            cancelPending()
            mediaSessions.setSessions(sessions ?: emptyList())
        } else {
            handler.post {
                cancelPending()
                mediaSessions.setSessions(sessions ?: emptyList())
            }
        }
    }

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification?) = dispatchPosted(statusBarNotification, null)

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification?, rankingMap: RankingMap?) = dispatchPosted(statusBarNotification, rankingMap)

    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification?) = dispatchRemoved(statusBarNotification, null)

    /**
     * This overload passes null, so no rank is recorded for it; only the overload with a reason
     * does that.
     */
    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification?, rankingMap: RankingMap?) = dispatchRemoved(statusBarNotification, null)

    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification?, rankingMap: RankingMap?, reason: Int) = dispatchRemoved(statusBarNotification, reason)

    override fun onNotificationRankingUpdate(rankingMap: RankingMap?) {
        super.onNotificationRankingUpdate(rankingMap)
        // Null maps are ignored. A non-null map is stored and flagged, and applied at once only
        // while a holder is attached.
        rankingMap ?: return
        if (AppFlags.directDispatch) {
            this.rankingMap = rankingMap
            rankingPending = true
            if (getHolder() != null) {
                reportRankingUpdate()
            }
        } else {
            handler.post {
                this.rankingMap = rankingMap
                rankingPending = true
                if (getHolder() != null) {
                    reportRankingUpdate()
                }
            }
        }
    }

    /**
     * Receives the tracker when it attaches and, through update, batches of controllers whose rank
     * was set.
     */
    interface NotificationHolder : NotificationTracker.Listener, MediaSessionWatcher.Listener {
        fun setStore(tracker: NotificationTracker)
        fun update(controllers: MutableList<NotificationController>)
    }
}
