/*
 * Helpers that return a fallback when the lambda throws, or, for defaultIfBlank, also when its
 * result is blank.
 */
package uk.co.ixrerix.brentwood.player

internal fun <T> default(o: T, value: () -> T) = try {
    value()
} catch (e: Exception) {
    o
}

internal fun defaultIfBlank(s: String, value: () -> String) = try {
    value().ifBlank { s }
} catch (e: Exception) {
    s
}


private fun String.maxLength(l: Int, suffix: String = "…") =
    if (this.length > l) {
        this.substring(0, l - suffix.length) + suffix
    } else this
