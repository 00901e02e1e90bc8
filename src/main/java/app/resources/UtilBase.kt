package app.resources

/** The base of the launcher's static helper classes. */
abstract class UtilBase

object Numbers {
    private val numeric = Regex("[+-]?(\\d+\\.?\\d*|\\.\\d+)")

    /** A plain decimal number: an optional sign, digits and at most one decimal point. */
    fun isNumeric(text: String): Boolean = numeric.matches(text)
}
