package dralalio.launcher.util

object ExceptionUtils {
    /** The failure says the operation isn't supported, itself or through its cause. */
    fun isUnsupported(error: Throwable): Boolean =
        generateSequence(error) { it.cause }.any { it is UnsupportedOperationException }
}
