package dralalio.launcher.util

/**
 * Thrown by a `when` that met a value none of its branches handles.
 */
class SwitchCaseException(value: Any?) : IllegalStateException("Unhandled case: $value")
