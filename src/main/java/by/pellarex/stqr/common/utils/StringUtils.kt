/*
 * Produces random alphanumeric strings that always start with a letter.
 */
package by.pellarex.stqr.common.utils

object StringUtils {
    fun getRandomString(length: Int) : String {
        val allowedChars = (('A'..'Z') + ('a'..'z') + ('0'..'9'))
        val allowedStartingChars = (('A'..'Z') + ('a'..'z'))
        // Index 1 picks from letters only; a length of zero or less gives an empty string.
        return (1..length)
                .map { i -> if (i == 1) allowedStartingChars.random() else allowedChars.random() }
                .joinToString("")
    }
}
