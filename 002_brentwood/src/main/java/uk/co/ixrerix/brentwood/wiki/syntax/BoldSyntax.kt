/*
 * Parses ''' as bold: the node begins right after the opening quotes, and the inherited suffix '''
 * closes it.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.BoldNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

class BoldSyntax : AbstractWikiSyntax("'''", "'''") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, BoldNode(line, column))
}
