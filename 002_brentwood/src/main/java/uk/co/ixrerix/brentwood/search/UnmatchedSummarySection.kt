/*
 * Shortens a run of words lying between search matches into summary text, keeping only the words
 * nearest the neighbouring matches.
 */
package uk.co.ixrerix.brentwood.search

internal class UnmatchedSummarySection(private val words: List<String>) : SummarySection {

    override val isMatched: Boolean
        get() = false

    override fun compress(config: SearchConfiguration, isFirst: Boolean, isLast: Boolean): String {
        var nowIsFirst = isFirst
        val buffer = StringBuffer()
        var firstStart = 0
        var firstEnd = 0
        var secondStart = 0
        var secondEnd = words.size
        var addSep = false

        // A first section keeps words leading into the first match, a last one keeps words after
        // the final match, and a middle one keeps both plus two.
        val max = if (isFirst) config.wordsBeforeMatch
            else if (isLast) config.wordsAfterMatch
            else config.wordsBeforeMatch + config.wordsAfterMatch + 2

        // Example: a middle section of 10 words with before 2 and after 3 gives max 7, so it
        // becomes words 0 to 2, the separator, then words 8 and 9.
        if (words.size > max) {
            addSep = true
            // A section that is both first and last keeps its first after+before words, then the
            // separator.
            if (isFirst && isLast) {
                firstEnd = config.wordsAfterMatch + config.wordsBeforeMatch
                secondStart = words.size
                nowIsFirst = false
            } else {
                firstEnd = config.wordsAfterMatch
                secondStart = words.size - config.wordsBeforeMatch
            }
        }

        // If a cut falls outside the list, the whole section is written with no separator.
        if (firstEnd > words.size || secondStart < 0) {
            firstEnd = 0
            secondStart = 0
            addSep = false
        }

        // A first section keeps only its tail, the words just before the first match.
        if (!nowIsFirst) {
            for (i in firstStart until firstEnd) {
                buffer.append(words[i])
                buffer.append(" ")
            }
        }
        if (addSep) {
            buffer.append(config.separator)
        }
        if (!addSep || !isLast) {
            for (i in secondStart until secondEnd) {
                buffer.append(" ")
                buffer.append(words[i])
            }
        }

        return buffer.toString()
    }
}
