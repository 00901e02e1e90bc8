package dralalio.launcher.util

import android.content.Context
import android.os.PowerManager

object PendingState {
    fun isPowerSaveMode(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
}
