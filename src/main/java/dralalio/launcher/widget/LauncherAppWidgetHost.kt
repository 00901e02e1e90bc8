/*
 * Hosts the launcher's app widgets and keeps every host view it hands out in a map keyed by widget
 * id, so views can be cleared, dropped or restarted later. Until listening starts,
 * createWidgetView hands out deferred views, and startListening later tells each one to start.
 * Once listening, it uses the platform createView and falls back to a reused, reset view when the
 * failure counts as unsupported. setResumed starts and stops listening as the resumed state
 * changes, and each provider change is passed to the registered listeners.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.os.DeadObjectException
import android.os.TransactionTooLargeException
import android.util.SparseArray
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.ExceptionUtils
import common.IntentUtils
import java.util.ArrayList

class LauncherAppWidgetHost(launcher: LauncherCore) : AppWidgetHost(launcher.context, 4354) {
    private var isListening: Boolean = false

    /**
     * Holds views from onCreateView and from the deferred path; clearViews empties it and
     * deleteAppWidgetId removes one entry.
     */
    private val viewsById = SparseArray<LauncherAppWidgetHostView>()
    private var isResumed = false
    /**
     * Nothing here sets this to false, so every resume that changes state calls startListening.
     */
    private var startOnResume = true
    private val launcher : LauncherCore = launcher

    private val listeners = ArrayList<ProvidersListener>()

    fun addListener(listener: ProvidersListener) {
        listeners.add(listener)
    }

    /**
     * The platform createView calls this, and storing the view here is what lets startListening
     * and the fallback path find it.
     */
    override fun onCreateView(context: Context, appWidgetId: Int, appWidget: AppWidgetProviderInfo): LauncherAppWidgetHostView {
        val view = LauncherAppWidgetHostView(launcher)
        this.viewsById.put(appWidgetId, view)
        return view
    }

    fun removeListener(listener: ProvidersListener) {
        listeners.remove(listener)
    }

    public override fun clearViews() {
        super.clearViews()
        this.viewsById.clear()
    }

    public override fun deleteAppWidgetId(appWidgetId: Int) {
        super.deleteAppWidgetId(appWidgetId)
        this.viewsById.remove(appWidgetId)
    }

    fun createWidgetView(context: Context?, appWidgetId: Int, appWidget: AppWidgetProviderInfo?): LauncherAppWidgetHostView? {
        if (!this.isListening) {
            // Not listening yet: hand out a deferred view that is started once listening begins
            val view = DeferredAppWidgetHostView(launcher)
            view.setAppWidget(appWidgetId, appWidget)
            // Registering the deferred view is what lets startListening find it later and call
            // startOnResume.
            this.viewsById.put(appWidgetId, view)
            return view
        }
        try {
            return super.createView(context, appWidgetId, appWidget) as LauncherAppWidgetHostView
        }catch (e : Exception) {
            // For unsupported errors, it reuses the view already stored for this id or makes one,
            // then rebinds and resets it; any other error is logged and yields null.
            if(ExceptionUtils.isUnsupported(e)) {
                var view = this.viewsById.get(appWidgetId)
                if (view == null)
                    view = onCreateView(context!!, appWidgetId, appWidget!!)
                view.setAppWidget(appWidgetId, appWidget)
                view.reset()
                return view
            }
            IntentUtils.logError(e)
            return null
        }

    }

    override fun onProvidersChanged() {
        if(!listeners.isEmpty()){
            // It loops over a copy, so a listener can add or remove listeners during its callback
            // without a ConcurrentModificationException.
            for (listener in ArrayList(listeners)) {
                listener.onWidgetsChanged()
            }
        }
    }
    companion object;

    override fun startListening() {
        isListening = true
        try {
            super.startListening()
        }catch (e : Exception) {
            // A cause of TransactionTooLargeException or DeadObjectException, or an NPE, ends the
            // method quietly and skips the deferred-view pass; any other error is wrapped and
            // rethrown.
            if(e.cause is TransactionTooLargeException || e.cause is DeadObjectException) return
            if(e is NullPointerException) return
            throw RuntimeException(e)
        }
      // Walks every stored view from last to first and starts only the deferred ones.
      var index = this.viewsById.size() - 1
        while (index >= 0) {
            val view = this.viewsById.valueAt(index)
            if (view is DeferredAppWidgetHostView)
                view.startOnResume()
            index--
        }
    }

    override fun stopListening() {
        // Once this is false, later createWidgetView calls return deferred views.
        isListening = false;
        try {
            super.stopListening()
        } catch (ex: NullPointerException) {
        }
    }

    /**
     * Returns early when AppFlags.isEnabled is false or the state is unchanged, so calling
     * setResumed(true) twice starts listening only once.
     */
    fun setResumed(resumed : Boolean) {
        if (!AppFlags.isEnabled) return
        if (isResumed == resumed) return
        isResumed = resumed
        if (isResumed) {
            if (this.startOnResume)
                this.startListening()
        } else
            this.stopListening()
    }

    interface ProvidersListener {
        fun onWidgetsChanged()
    }
}
