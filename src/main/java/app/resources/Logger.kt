/*
 * Sends errors to the Android log, tagged with the context's package name when a context is given
 * and with "Launcher" otherwise; each logging helper ends in one of those two Log.e calls.
 */
package app.resources

import android.content.Context
import android.util.Log
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** Writes the launcher's errors to the system log. */
fun Throwable.logError() = Logger.report(this, null)

object Logger {
    // With a null message, the error's toString becomes the log text, followed by its stack trace.
    fun log(context: Context, error: Throwable, message: String?) {
        Log.e(context.packageName, message ?: error.toString(), error)
    }

    fun report(error: Throwable, message: String?) {
        Log.e("Launcher", message ?: error.toString(), error)
    }

    fun log(error: Throwable) = report(error, null)

    fun logError(error: Throwable) = report(error, null)

    fun reportError(context: Context, error: Throwable) = log(context, error, null)

    /** Tells the user that something went wrong. */
    fun notifyError(context: Context) {
        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
    }
}
