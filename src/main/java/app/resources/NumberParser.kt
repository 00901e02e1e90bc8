package app.resources

open class NumberParser : UtilBase() {
    companion object {
        @JvmStatic
        fun parseDoubleOrNull(
            edittext: String,
            ): Double? {
            var newDouble: Double?
            try {
                if (Numbers.isNumeric(edittext)) {
                    newDouble = edittext.toDouble()
                } else newDouble = null
            } catch (error: NumberFormatException) {
                // Not a valid number
                newDouble = null
            }
            return newDouble
        }
    }
}
