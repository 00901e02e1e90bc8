/*
 * Recycler item holder that places a launcher-created widget host view inside its FrameLayout for
 * a ResizableWidgetItem. setSection rebuilds only when the widget id changes and otherwise resizes
 * the existing view, while refresh rebuilds on demand. Both wait until a runnable posted to the
 * item view has run, which sets attached and builds any section stored before then.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.resources.ItemAdapter
import app.resources.Logger
import app.resources.ViewHolderContract
import dralalio.launcher.core.LauncherCore

class SectionHostView(
    launcher: LauncherCore,
    adapter: ItemAdapter,
    view: View
) : ViewHolderContract.ItemViewHolder(launcher, adapter, view)  {

    private var section: ResizableWidgetItem? = null
    private var currentView: LauncherAppWidgetHostView? = null
    private var lastAlignment: Int? = null
    private var attached: Boolean = false

    init {
        view.post(object : Runnable {
            override fun run() {
                if (!attached) {
                    attached = true
                    section?.let { rebuildView(it) }
                }
            }
        })
    }

    override fun isInteractive(): Boolean {
        return true
    }

    /**
     * Removes the previous host view first, so the frame holds at most one widget view from this
     * holder.
     */
    private fun rebuildView(section: ResizableWidgetItem) {
        val parentView = itemView as FrameLayout

        currentView?.let { current ->
            parentView.removeView(current)
        }

        val hostView = launcher
            .widgetHost.createWidgetView(section, this)
        if (hostView != null) {
            if (attached) {
                section.updateWidgetSize(parentView, hostView, true)
            }

            // If parent is a viewgroup it must be removed from it first!
            if (hostView.parent is ViewGroup) {
                (hostView.parent as ViewGroup).removeView(hostView)
            }
            // A failing addView is logged, and the host view is still recorded as current.
            try {
                parentView.addView(hostView)
            } catch (ex: Exception) {
                Logger.logError(ex)
            }

        }
        // Set to null when createWidgetView returns nothing, so the next rebuild has no stale view to
        // remove.
        currentView = hostView
    }

    fun refresh() {
        if (!attached) {
            return
        }
        section?.let {
            rebuildView(it)
        }
    }

    fun setSection(section: ResizableWidgetItem) {
        // With the same widgetId, the stored item is not replaced, and the existing view is only
        // resized below using the new item.
        if (this.section == null || this.section?.widgetId != section.widgetId) {
            this.section = section
            if (attached) {
                rebuildView(section)
            }
        }

        if (attached) {
            // The last argument is true on the first call or when alignment differs from the
            // previous call. For example, alignment changing from 1 to 2 passes true, and a repeat
            // of 2 passes false.
            currentView?.let { current ->
                section.updateWidgetSize(itemView, current, lastAlignment == null || section.alignment != lastAlignment)
            }
        }

        if (lastAlignment == null || lastAlignment != section.alignment) {
            lastAlignment = section.alignment
        }
    }

    override fun toString(): String {
        return "Gg7uyxipRf0qbHwLZ5VWdw(Og7uyxipWvopdA=$section)"
    }
}
