package app.resources

import android.content.Context
import android.util.Log

/** Writes the launcher's errors to the system log. */
object Logger {
    fun log(context: Context, error: Throwable, message: String?) {
        Log.e(context.packageName, message ?: error.toString(), error)
    }

    fun report(error: Throwable, message: String?) {
        Log.e("Launcher", message ?: error.toString(), error)
    }
}
