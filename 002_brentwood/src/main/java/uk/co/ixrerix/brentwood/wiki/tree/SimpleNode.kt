/*
 * Base for nodes that only store their source line and column.
 */
package uk.co.ixrerix.brentwood.wiki.tree

abstract class SimpleNode(override val line: Int, override val column: Int) : Node
