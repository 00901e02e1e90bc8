/*
 * Returns an activity's window token, or null when its decor view has not been created yet.
 */
package app.resources

import android.app.Activity
import android.os.IBinder
import android.view.View

object WindowTokens {

    @JvmStatic
    fun getWindowToken(activity: Activity): IBinder? {
        return activity.getWindow().peekDecorView()?.windowToken
    }
}
