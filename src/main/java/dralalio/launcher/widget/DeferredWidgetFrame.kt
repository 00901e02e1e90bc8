/*
 * Widget host view that draws only a rounded background frame.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

@SuppressLint("ViewConstructor")
class DeferredWidgetFrame(launcher: LauncherCore) :
    LauncherAppWidgetHostView(launcher) {

    init {
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.rounded_frame)
    }

    /**
     * Incoming RemoteViews, null included, are dropped without being applied.
     */
    override fun updateAppWidget(remoteViews: RemoteViews?) { }
}
