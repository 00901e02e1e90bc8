package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.os.Process

object AppUtil {
    /** Restarts the launcher: its home screen is started afresh and this process ends. */
    fun restart(context: Context) {
        context.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        Process.killProcess(Process.myPid())
    }
}
