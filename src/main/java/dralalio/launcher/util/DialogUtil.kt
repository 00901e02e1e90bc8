package dralalio.launcher.util

class DialogUtil {
    companion object {
        /** A value computed by [provider] on first use, then kept. */
        fun <T> createLazy(provider: () -> T): Lazy<T> = lazy(provider)
    }
}
