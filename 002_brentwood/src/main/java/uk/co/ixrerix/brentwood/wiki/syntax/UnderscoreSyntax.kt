/*
 * Maps "<u>" … "</u>" to an UnderscoreNode. createNode returns the column after the "<u>" tag, so
 * parsing resumes with the enclosed text.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.UnderscoreNode

class UnderscoreSyntax : AbstractWikiSyntax("<u>", "</u>") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, UnderscoreNode(line, column))
}
