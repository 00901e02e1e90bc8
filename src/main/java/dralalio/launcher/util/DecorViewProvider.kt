/*
 * Exposes an activity's window decor view as a function evaluated on each call.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View

class DecorViewProvider(private val activity: Activity) :
    () -> View {
    override fun invoke(): View {
        return activity.window.decorView
    }
}
