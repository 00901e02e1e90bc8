package app.resources

/** A widget as the app list and the ranker know it: the package that provides it. */
data class WidgetFrame(val packageName: String)
