/*
 * Treats a blank line as a paragraph break. It matches only lines that are empty or all
 * whitespace, takes the whole line into a NewParagraphNode, never matches a close, and may stay
 * open when the page ends.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.NewParagraphNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * A blank line. It ends a summary.
 */
class NewParagraphSyntax : WikiLineSyntax, EndsSummary {

    override fun expectUnclosed() = true

    override fun isDeprecated() = false

    override fun matches(line: String, fromColumn: Int) = if (line.isBlank()) 0 else -1

    override fun matchesClose(lineStr: String, fromColumn: Int) = -1

    /**
     * Returns lineStr.length, so the rest of the line is consumed as one unit; a line of three
     * spaces, for example, resumes at column 3.
     */
    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(lineStr.length, NewParagraphNode(line, column))

    override fun close(node: Node, lineStr: String, fromColumn: Int, details: ParserDetails) = fromColumn
}
