/*
 * A summary piece, flagged matched or not, rendered to text by compress.
 */
package uk.co.ixrerix.brentwood.search

internal interface SummarySection {
    val isMatched: Boolean
    fun compress( config : SearchConfiguration, isFirst : Boolean, isLast : Boolean) : String
}
