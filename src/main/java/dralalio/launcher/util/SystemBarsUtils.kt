package dralalio.launcher.util

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import app.resources.ResourceUtils
import dralalio.launcher.R

object SystemBarsUtils {
    /**
     * Colours the status and navigation bars: transparent ones show what is behind them, otherwise
     * they take the bar colour the header and footer gradients fade from.
     */
    fun update(transparent: Boolean, activity: Activity) {
        val color = if (transparent) Color.TRANSPARENT else ResourceUtils.getColor(activity, R.color.barGradient)
        activity.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
            navigationBarColor = color
        }
    }
}
