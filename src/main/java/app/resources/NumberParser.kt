/*
 * Converts text to a Double, returning null instead of throwing when the text fails the numeric
 * check or cannot be parsed.
 */
package app.resources

open class NumberParser : UtilBase() {
    companion object {
        @JvmStatic
        fun parseDoubleOrNull(
            text: String,
            ): Double? {
            return try {
                if (Numbers.isNumeric(text)) {
                    text.toDouble()
                } else null
            } catch (error: NumberFormatException) {
                // Not a valid number
                null
            }
        }
    }
}
