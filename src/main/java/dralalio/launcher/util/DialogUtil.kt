package dralalio.launcher.util

import android.app.Dialog
import kotlinx.coroutines.delay

class DialogUtil {
    companion object {
        /** A value computed by [provider] on first use, then kept. */
        fun <T> createLazy(provider: () -> T): Lazy<T> = lazy(provider)

        /** The progress dialog on screen, if any. */
        var progress: Dialog? = null

        fun hideProgress() {
            progress?.dismiss()
            progress = null
        }

        /**
         * Runs [block] up to [times] times while it fails with what [shouldRetry] accepts, waiting
         * [initialDelay] ms before the second try and twice as long each time after, [maxDelay] ms
         * at most. Null once the tries are used up.
         */
        suspend fun <T> retry(times: Int, initialDelay: Long, maxDelay: Long, shouldRetry: (Exception) -> Boolean,
                              block: suspend () -> T?): T? {
            var wait = initialDelay
            repeat(times) { attempt ->
                try {
                    return block()
                } catch (e: Exception) {
                    if (!shouldRetry(e) || attempt == times - 1) return null
                }
                delay(wait)
                wait = minOf(wait * 2, maxDelay)
            }
            return null
        }
    }
}
