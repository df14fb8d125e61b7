/*
 * Turns a line starting with ---- into a HorizontalRuleNode; as a WikiLineSyntax it matches only
 * at column 0.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.HorizontalRuleNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * A line beginning with four or more dashes.
 */
class HorizontalRuleSyntax : AbstractWikiSyntax("----", ""), WikiLineSyntax {

    /**
     * Parsing resumes after every leading dash, e.g. "------x" resumes at column 6.
     */
    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(lineStr.takeWhile { it == '-' }.length, HorizontalRuleNode(line, column))
}
