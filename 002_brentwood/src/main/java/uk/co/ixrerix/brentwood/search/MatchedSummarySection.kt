package uk.co.ixrerix.brentwood.search

/**
 * A run of words that match the query; it is always kept whole.
 */
internal class MatchedSummarySection(private val words: List<String>) : SummarySection {

    override val isMatched: Boolean
        get() = true

    override fun compress(config: SearchConfiguration, isFirst: Boolean, isLast: Boolean) =
        words.joinToString(" ", " ", " ")
}
