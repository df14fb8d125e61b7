package uk.co.ixrerix.brentwood.wiki

/**
 * An error in a page's source at the 0-based [line] and [column]. [details] holds what was parsed
 * up to there.
 */
class WikiException(
        val line: Int,
        val column: Int,
        val details: ParserDetails,
        override val message: String) : Exception(message)
