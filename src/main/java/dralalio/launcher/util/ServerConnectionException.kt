package dralalio.launcher.util

/** The weather server couldn't be reached or refused; [isRetryable] when trying again may help. */
class ServerConnectionException(message: String, val isRetryable: Boolean) : Exception(message)
