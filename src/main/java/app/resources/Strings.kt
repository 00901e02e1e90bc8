package app.resources

/** At most the first [length] characters. */
fun String.truncate(length: Int): String = take(length)
