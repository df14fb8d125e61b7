package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * An element of a parsed wiki page, at the 0-based [line] and [column] of its source.
 */
interface Node {

    val line: Int
    val column: Int

    /**
     * Block nodes may not be placed inside inline ones, and are never wrapped in a paragraph.
     */
    fun isBlock(): Boolean = false

    fun render(parent: FlowContent, engine: WikiEngine)

    /**
     * The plain text of the node, without any markup.
     */
    fun text(): String = ""

    fun name(): String = javaClass.simpleName
}
