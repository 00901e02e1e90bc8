/*
 * Builds a readable, title-cased phrase from identifier-like text in one pass, tracking whether
 * the next letter begins a word and whether the previous character was a digit.
 */
package dralalio.launcher.util

object StringUtil {
    /**
     * Turns separators (_ - . and space) into single spaces and capitalizes the first letter of each word;
     * with [splitCamelCase], mixed-case text is also split before upper-case letters.
     */
    fun splitWords(text: CharSequence, splitCamelCase: Boolean): CharSequence {
        val newName = StringBuilder(text.length + 1)

        // Camel-case splitting only happens when some lower-case letter exists, so "FOO_BAR"
        // becomes "Foo Bar" rather than "F O O B A R".
        val splitCamelCase = splitCamelCase && text.any { it.isLetter() && it.isLowerCase() }

        var appendNextStartingChar = true
        var lastCharIsDigit = false

        for (i in 0 until text.length) {
            val c = text[i]

            if (c.isDigit()) {
                // A digit run gets a leading space unless it begins a word; digits do not mark a
                // word start, so "abc12def" becomes "Abc 12def".
                if (!appendNextStartingChar && !lastCharIsDigit) {
                    newName.append(' ')
                }

                newName.append(c)
                lastCharIsDigit = true

                continue
            }
            lastCharIsDigit = false

            if (c == '_' || c == '-' || c == '.' || c == ' ') {
                // Consecutive separators collapse to one space and leading ones add none, but a
                // trailing separator leaves one trailing space.
                if (!appendNextStartingChar) {
                    newName.append(' ')
                    appendNextStartingChar = true
                }

                continue
            }

            if (splitCamelCase && !appendNextStartingChar && c.isUpperCase()) {
                newName.append(' ')
                appendNextStartingChar = true
            }

            if (appendNextStartingChar) {
                newName.append(c.uppercaseChar())
            } else {
                newName.append(c.lowercaseChar())
            }
            appendNextStartingChar = false
        }

        return newName
    }
}
